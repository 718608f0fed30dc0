/*
 * Base for placed slots. readFrom reads two kind bytes, then position and size as signed 16-bit
 * values, in that fixed order. Subclasses call it before reading their own data. Width and height
 * stay 100 until read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public abstract class Slot
{
	public int	posX ;
	public int	posY ;
	public int	width	= 100 ;
	public int	height	= 100 ;
	public byte	kindA, kindB ;

	public abstract Image getImage( int index ) ;
	
	public void readFrom( DataInputStream in, Atlas atlas ) throws IOException
	{
		kindA	= in.readByte() ;
		kindB	= in.readByte() ;
		posX	= in.readShort() ;
		posY	= in.readShort() ;
		width	= in.readShort() ;
		height	= in.readShort() ;
	}
}

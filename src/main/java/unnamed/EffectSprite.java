/*
 * Plays a one-shot sprite-sheet animation at a fixed world position. Each paint applies the offset
 * and draws the current frame. Once the sheet reports it has finished, paint frees the sheet and
 * removes this object from Config.effects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectSprite extends BaseObject
{
	public SpriteSheet	animation ;
	private int	offset_x ;
	private int	offset_y ;

	public EffectSprite( SpriteSheet animation, int x, int y, int offset_x, int offset_y )
	{
		super( x, y ) ;
		this.animation	= animation ;
		this.offset_x	= offset_x ;
		this.offset_y	= offset_y ;
		animation.setOffset( offset_x, offset_y ) ;
	}

	// removes itself from the effect list once the animation has played out
	public final void paint( Graphics g, int cameraX, int cameraY )
	{
		animation.setOffset( offset_x, offset_y ) ;
		if( !animation.isFinished() ) { animation.draw( g, posX, posY ) ; }
		else { release() ; Config.effects.removeElement( this ) ; }
	}

	/**
	 * Leaves animation null, so any later paint or release on this object throws
	 * NullPointerException.
	 */
	public final void release()
	{
		animation.release() ;
		animation	= null ;
	}
}

/*
 * Runs the shop screen as a small state machine on the mode field. Mode 0 is a main menu. Modes 1
 * and 2 are item lists for buying and selling, and modes 3 and 4 are quantity dialogs over those
 * lists. update reads one key per call, changes the mode through setMode and edits Config.gold and
 * Config.items. paint draws the current mode using rectangles taken from frames of one sprite
 * sheet. init must run before paint or update because both use frames and labels.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ShopPanel implements ShopText,Drawable {

	/**
	 * Set only through setMode. Update treats 0 as the menu, 1 and 2 as the buy and sell lists,
	 * and 3 and 4 as the buy and sell dialogs.
	 */
	public	int	mode ;
	/**
	 * Main menu choice. Outside mode 0 it stays fixed and is passed to buildItemList as the
	 * filter, so 0 (buy) lists every item and 1 (sell) lists only owned ones.
	 */
	public	int	selected ;
	/**
	 * Index into elements. slide is the index of the first of the three visible rows, so
	 * cursor-slide picks row rect 7, 8 or 9.
	 */
	private	int	cursor ;
	private	int	slide ;
	/**
	 * 0 lists Goods (consumables) and 1 lists Equipment. The same value is also the index of the
	 * highlighted tab rect.
	 */
	private	int	category ;
	private	int	quantity ;
	/**
	 * Recomputed from quantity on every left or right press. In mode 4 it is the sale income
	 * rather than a price.
	 */
	private	int	cost ;
	private	Goods	goods ;
	private	Equipment	equipment ;
	private	String[]	description ;
	private Vector	elements ;
	private	SpriteSheet	frames ;
	public	Frame[]	labels ;
	/**
	 * Only set when update enters mode 3 or 4, and cleared by every setMode.
	 */
	public	Frame[]	dialog_labels ;

	private	GameCanvas	game ;
	private	int	desc_shift	= 0 ;
	private	int	desc_count	= 0 ;
	
	public ShopPanel( GameCanvas game ) { this.game = game ; }
	
	public final void release()
	{
		labels	= null ;
		dialog_labels	= null ;
		if( frames !=null ) frames.release() ;
		frames		= null ;
		// isItemListEmpty also covers a null list.
		if( !isItemListEmpty() ) elements.removeAllElements() ;
		elements	= null ;
		description	= null ;
		goods = null ;
		equipment = null ;
	}

	public final void init()
	{
		// The sheet is loaded only once and kept across calls until release frees it.
		if( frames==null ) frames = new SpriteSheet( "/UI03" ) ;
		selected	= 0 ;
		
		setMode( 0 ) ;
	}
	
	/**
	 * Nulls every derived array first so nothing from the previous mode survives. Modes 1 and 2
	 * also restart at the first category and row. Modes 3 and 4 keep category and cursor, so the
	 * list rebuilt behind the dialog is unchanged.
	 */
	private void setMode( int m )
	{
		mode		= m ;
		elements	= null ;
		description	= null ;
		labels		= null ;
		dialog_labels	= null ;
		switch( mode )
		{
			case 0 :
				labels	= frames.getFrame( 7 ).getRects() ;
			break ;

			default :
				switch( mode )
				{
					case 1 :
					case 2 :
						category	= 0 ;
						cursor		= 0 ;
						slide		= 0 ;
					break ;

					case 3 :
					case 4 :
						quantity	= 0 ;
						cost		= 0 ;
					break ;

					default :
					break ;
				}
				// Rects of frame 0 used below: 0 and 1 are category tabs, 2 onward hold subLabels,
				// 7 to 9 are item rows, 10 is the gold line, and length-3 is the description box.
				labels		= frames.getFrame( 0 ).getRects() ;
				if( elements==null ) elements = new Vector() ;
				buildItemList( selected, category ) ;
				updateDescription() ;
			break ;
		}
	}

	// mode 0 lists every item of the category, mode 1 only the owned ones
	private void buildItemList( int mode, int category )
	{
		if( elements.size()>0 ) elements.removeAllElements() ;
		Vector list	= new Vector() ;
		if( category==0 )
		{
			for( int i=0 ; i<ConsumableData.entries.length ; i++ ) if( mode==0 ) list.addElement(Config.items[i]) ; else if( mode==1 && Config.items[i].count>0 ) list.addElement(Config.items[i]) ;
		}
		else
		{
			for( int i=0 ; i<EquipmentData.entries.length ; i++ ) if( mode==0 ) list.addElement(Config.items[i+ConsumableData.entries.length]) ; else if( mode==1 && Config.items[i+ConsumableData.entries.length].count>0 ) list.addElement(Config.items[i+ConsumableData.entries.length]) ;
		}
		elements	= list ;
	}

	private boolean isItemListEmpty()
	{
		if( elements!=null && elements.size()>0 ) return false ;
		return true ;
	}
	
	/**
	 * x and y are offsets from the screen centre, the same space as the frame rects.
	 */
	private void setClipAt( Graphics g, int x, int y, int w, int h )
	{
		g.setClip( Config.screenWidth/2 + x, Config.screenHeight/2 + y, w, h ) ;
	}
	
	public final void paint( Graphics g )
	{
		// The map scene is painted first and the shop is drawn over it.
		game.mapScene.paint( g ) ;
		
		switch( mode )
		{
			case 0 :
				frames.getFrame( 7 ).draw( g, Config.screenWidth>>1, Config.screenHeight>>1 ) ;
				frames.getFrame( 4 ).draw( g, Config.screenWidth/2 + labels[selected].x, Config.screenHeight/2 + labels[selected].y ) ;
				frames.getFrame( 8 ).draw( g, Config.screenWidth>>1, Config.screenHeight>>1 ) ;
				for( int i=0 ; i<ShopText.mainLabels.length ; i++ )
				{
					// Centres the label in its rect. With a 60-pixel-wide rect, 12-pixel
					// characters and 2 characters, x = (60 - 24) / 2 = 18.
					int	x	= (labels[i].width - game.fontRenderer.charWidth() * ShopText.mainLabels[i].length()) / 2 ;
					int	y	= (labels[i].height - game.fontRenderer.lineHeight()) / 2 ;
					game.fontRenderer.drawText( g, ShopText.mainLabels[i], x + Config.screenWidth/2 + labels[i].x, y + Config.screenHeight/2 + labels[i].y, 0 ) ;
				}
			break ;

			default :
				frames.getFrame( 2 ).draw( g, Config.screenWidth>>1, Config.screenHeight>>1 ) ;
				switch( mode )
				{
					case 1 :
					case 2 :
					case 3 :
					case 4 :
						frames.getFrame( 0 ).draw( g, Config.screenWidth>>1, Config.screenHeight>>1 ) ;
						// Highlights the tab of the current category (rect 0 or 1).
						frames.getFrame( 4 ).draw( g, Config.screenWidth/2 + labels[category].x, Config.screenHeight/2 + labels[category].y ) ;
						// The cursor sits on the visible item row, rects 7 to 9.
						frames.getFrame( 5 ).draw( g, Config.screenWidth/2 + labels[cursor-slide+7].x, Config.screenHeight/2 + labels[cursor-slide+7].y ) ;
					break ;

					default :
					break ;
				}

				frames.getFrame( 3 ).draw( g, Config.screenWidth>>1, Config.screenHeight>>1 ) ;
				for( int i=0 ; i<ShopText.subLabels.length ; i++ )
				{
					int	x	= (labels[i+2].width - game.fontRenderer.charWidth() * ShopText.subLabels[i].length()) / 2 ;
					int	y	= (labels[i+2].height - game.fontRenderer.lineHeight()) / 2 ;
					game.fontRenderer.drawText( g, ShopText.subLabels[i], x + Config.screenWidth/2 + labels[i+2].x, y + Config.screenHeight/2+labels[i+2].y, 0 ) ;
				}
				
				// The description and gold line appear only when the list has items.
				if( !isItemListEmpty() )
				{
					// at most three rows are visible, starting at slide
					int	start, end ;
					start	= slide ;
					end		= slide + 3 ;

					if( end>elements.size() ) end = elements.size() ;
					for( int i=start ; i<end ; i++ )
					{
						String	str = null ;					
						// i runs from slide to slide+2, so row is always 0 to 2.
						int	row = (i-slide)%3 ;
						// Despite the name, x is a vertical offset that centres the line inside
						// the row rect.
						int	x	= (labels[row+7].height - Config.lineHeight) / 2 ;
						if( category==0 )
						{
							Goods	goods	= (Goods)elements.elementAt(i) ;
							// The sell list (selected 1) shows the owned count next to each name.
							str	= selected==0 ? goods.name : goods.name+" x "+goods.count ;
						}
						else
						{
							Equipment	equip	= (Equipment)elements.elementAt(i) ;
							str	= selected==0 ? equip.name : equip.name+" x "+equip.count ;
						}
						
						g.drawString( str, Config.screenWidth/2, Config.screenHeight/2 + labels[row+7].y + x, Graphics.TOP|Graphics.HCENTER ) ;
					}
				
					paintDescription( g ) ;

					// MIDP setColor uses only the low 24 bits, so -1 draws white; -16777216 below
					// draws black.
					g.setColor( -1 ) ;
					int	x	= (labels[10].height - Config.lineHeight) / 2 ;
					String	gold	= "金钱:"+Config.gold ;
					g.drawString( gold, Config.screenWidth>>1, Config.screenHeight/2 + labels[10].y + x, Graphics.TOP|Graphics.HCENTER ) ;
				}

				// The dialog is drawn last so it covers the list.
				switch( mode )
				{
					case 3 :
						paintConfirm( g, Config.font, -1, "左右选择购买数量:"+quantity, "需要金钱:"+cost ) ;
					break ;

					case 4 :
						paintConfirm( g, Config.font, -1, "左右选择出售数量:"+quantity, "获得金钱:"+cost ) ;
					break ;

					default :
					break ;
				}
			break ;
		}

		game.fontRenderer.drawText( g, "返回", Config.screenWidth - (game.fontRenderer.charWidth()<<1), Config.screenHeight - game.fontRenderer.lineHeight(), 0 ) ;
	}

	/**
	 * Draws the wrapped common and text strings, each centred inside dialog rects 0 and 1. The
	 * last two dialog rects place the confirm and cancel words.
	 */
	private final void paintConfirm( Graphics g, Font font, int color, String common, String text )
	{
		frames.getFrame( 9 ).draw( g, Config.screenWidth>>1, Config.screenHeight>>1 ) ;
		setClipAt( g, dialog_labels[0].x, dialog_labels[0].y, dialog_labels[0].width, dialog_labels[0].height ) ;
		g.setFont( font ) ;
		g.setColor( -1 ) ;
		String[]	rows	= StringUtil.wrapText( font, common, dialog_labels[0].width ) ;
		
		int	height	= font.getHeight() + 1 ;
		int	x		= Config.screenWidth >> 1 ;
		// Vertically centres the rows: adding dialog_labels[0].y gives screenHeight/2 + rect.y +
		// (boxHeight - textHeight)/2. A 40-pixel box with two 16-pixel rows starts 4 pixels below
		// the rect top.
		int	y		= (Config.screenHeight + dialog_labels[0].height - (height*rows.length)) >> 1 ;
		for( int i=0 ; i<rows.length ; i++ ) g.drawString( rows[i], x, y + dialog_labels[0].y + i*height, Graphics.TOP|Graphics.HCENTER ) ;
		
		setClipAt( g, dialog_labels[1].x, dialog_labels[1].y, dialog_labels[1].width, dialog_labels[1].height ) ;
		rows = StringUtil.wrapText( font, text, dialog_labels[1].width ) ;
		y	= (Config.screenHeight + dialog_labels[1].height - (height*rows.length)) >> 1 ;
		for( int i=0 ; i<rows.length ; i++ ) g.drawString( rows[i], x, y + dialog_labels[1].y + i*height, Graphics.TOP|Graphics.HCENTER ) ;

		// The clip is restored so the confirm and cancel words outside the boxes are drawn.
		g.setClip( 0, 0, Config.screenWidth, Config.screenHeight ) ;
		game.fontRenderer.drawText( g, "确定", Config.screenWidth/2 + dialog_labels[dialog_labels.length-2].x, Config.screenHeight/2 + dialog_labels[dialog_labels.length-2].y, 0 ) ;
		game.fontRenderer.drawText( g, "取消", Config.screenWidth/2 + dialog_labels[dialog_labels.length-1].x, Config.screenHeight/2 + dialog_labels[dialog_labels.length-1].y, 0 ) ;
	}
	
	private void paintDescription( Graphics g )
	{
		int		x, y, w, h ;
		g.setFont( Config.font ) ;
		g.setColor( -16777216 ) ;
		x	= Config.screenWidth/2 + labels[labels.length-3].x ;
		y	= Config.screenHeight/2 + labels[labels.length-3].y ;
		w	= labels[labels.length-3].width ;
		h	= labels[labels.length-3].height ;
		setClipAt( g, labels[labels.length-3].x, labels[labels.length-3].y, w, h ) ;
		// scroll the text upward, restarting once the last line has left the box
		desc_shift += 2 ;
		if( desc_shift>h+desc_count*Config.lineHeight ) desc_shift = 0 ;
		if( description!=null ) for( int i=0 ; i<description.length ; i++ ) g.drawString( description[i], x, y + h+i*Config.lineHeight - desc_shift, 0 ) ;
		g.setClip( 0, 0, Config.screenWidth, Config.screenHeight ) ;
	}

	/**
	 * Out-of-range cursors, including any cursor on an empty list, leave the old text in place.
	 * Otherwise the scroll restarts and the text becomes the item's description plus its price.
	 */
	private void updateDescription()
	{
		if( elements==null || cursor<0 || cursor>=elements.size() ) return ;
		desc_shift	= 0 ;
		String	desc = null ;
		if( category==0 ) { Goods goods = (Goods)elements.elementAt(cursor) ; desc = goods.description + ".价格:"+goods.price ; }
		else { Equipment equip = (Equipment)elements.elementAt(cursor) ; desc = equip.description + ".价格:"+equip.price ; }
		splitDescription( desc ) ;
	}

	private void splitDescription(String desc)
	{
		// "|" separates paragraphs. Each paragraph is wrapped to the box width, and all rows are
		// flattened into description.
		String[]	paragraphs	= StringUtil.split( desc, "|" ) ;
		Vector	rows	= new Vector() ;
		for( int i=0 ; i<paragraphs.length ; i++ )
		{
			String[]	info	= StringUtil.wrapText( Config.font, paragraphs[i], labels[labels.length-3].width ) ;
			for( int j=0 ; j<info.length ; j++ ) rows.addElement( info[j] ) ;
		}
		description	= new String[rows.size()] ;
		rows.copyInto( description ) ;
		desc_count	= description.length ;
	}
		
	/**
	 * Handles at most one key action per call. Keys are cleared at the end, and every early return
	 * clears them itself because it skips that line.
	 */
	public final void update()
	{
		switch( mode )
		{
			case 0 :
				if( Config.isUp() )
				{
					selected-- ;
					if( selected<0 ) selected = ShopText.mainLabels.length - 1 ;
				}
				else if( Config.isDown() )
				{
					selected++ ;
					if( selected>ShopText.mainLabels.length-1 ) selected = 0 ;
				}
				else if( Config.selectPressed() || Config.isConfirm() )
				{
					switch( selected )
					{
						case 0 :
							setMode( 1 ) ;
							Config.clearKeys() ;
							return ;
						case 1 :
							setMode( 2 ) ;
							Config.clearKeys() ;
							return ;
						case 2 :
							game.switchScene( game.mapScene, -1, false, false, false ) ;
							Config.clearKeys() ;
							return ;
						default :
							Config.clearKeys() ;
							return ;
					}
				}
				else if( Config.backPressed() ) { game.switchScene( game.mapScene, -1, false, false, false ) ; }
			break ;

			case 1 :
			case 2 :
				// Switching category rebuilds the list and restarts at its first row.
				if( Config.isLeft() )
				{
					category	= 0 ;
					cursor		= 0 ;
					slide		= 0 ;
					buildItemList( selected, category ) ;
					updateDescription() ;
				}
				else if( Config.isRight() )
				{
					category	= 1 ;
					cursor		= 0 ;
					slide		= 0 ;
					buildItemList( selected, category ) ;
					updateDescription() ;
				}
				else if( Config.isUp() )
				{
					if( !isItemListEmpty() )
					{
						cursor-- ;
						if( cursor<0 ) cursor = 0 ;
						// Example with 5 items, cursor 4 and slide 2: Up gives cursor 3 with slide
						// unchanged, and a second Up gives cursor 2 with slide 1.
						if( cursor<=elements.size()-3 )
						{
							slide-- ;
							if( slide<0 ) slide = 0 ;
						}
						updateDescription() ;
					}
				}
				else if( Config.isDown() )
				{
					if( !isItemListEmpty() )
					{
						cursor++ ;
						if( cursor>elements.size()-1 ) cursor = elements.size()-1 ;
						// Example with 5 items from the top: the first Down gives cursor 1, and
						// the second gives cursor 2 with slide 1. The slide clamp never goes
						// negative here, because cursor reaches 2 only when there are at least 3
						// items.
						if( cursor>=2 )
						{
							slide++ ;
							if( slide>elements.size()-3 ) slide = elements.size()-3 ;
						}
						updateDescription() ;
					}
				}
				else if( Config.selectPressed() )
				{
					if( !isItemListEmpty() )
					{
						if( selected==0 )
						{
							// setMode runs first and leaves goods and equipment alone. It rebuilds
							// the list with the same filter, so cursor still points at the chosen
							// item.
							setMode( 3 ) ;
							if( category==0 ) goods = (Goods)elements.elementAt(cursor) ; else equipment = (Equipment)elements.elementAt(cursor) ;
						}
						else
						{
							setMode( 4 ) ;
							if( category==0 ) goods = (Goods)elements.elementAt(cursor) ; else equipment = (Equipment)elements.elementAt(cursor) ;
						}
						// Must come after setMode, which nulls dialog_labels; paintConfirm needs
						// these rects.
						dialog_labels	= frames.getFrame( 9 ).getRects() ;
					}
				}
				else if( Config.backPressed() ) { setMode( 0 ) ; }
			break ;

			case 3 :
				if( Config.isLeft() )
				{
					quantity-- ;
					if( quantity<0 ) quantity = 0 ;
					cost	= quantity * (category==0 ? goods.price : equipment.price) ;
				}
				else if( Config.isRight() )
				{
					quantity++ ;
					// the stack of an item is capped at 99
					if( quantity>99-(category==0?goods.count:equipment.count) ) quantity = 99-(category==0?goods.count:equipment.count) ;
					cost	= quantity * (category==0 ? goods.price : equipment.price) ;
				}
				else if( Config.isConfirm() )
				{
					if( quantity==0 )
					{
						Notice.showMessage( "请用方向键选择购买数量", true ) ;
						setMode( 1 ) ;
						Config.clearKeys() ;
						return ;
					}
					// On success, gold drops by cost and the first Config.items entry whose name
					// matches gains quantity.
					if( Config.gold>=cost )
					{
						Config.gold	-= cost ;
						for( int i=0 ; i<Config.items.length ; i++ ) if( category==0 ) { if( Config.items[i].name.equals(goods.name) ) { Config.items[i].add( quantity ) ; break ; } } else { if( Config.items[i].name.equals(equipment.name) ) { Config.items[i].add( quantity ) ; break ; } }
						Notice.showMessage( "购买成功", true ) ;
						setMode( 1 ) ;
					}
					else { Notice.showMessage( "金钱不足,购买失败", true ) ; setMode( 1 ) ; }
				}
				else if( Config.backPressed() ) { setMode( 1 ) ; }
			break ;

			case 4 :
				// items sell for a tenth of their price
				if( Config.isLeft() )
				{
					quantity-- ;
					if( quantity<0 ) quantity = 0 ;
					// Integer division: price 25 and quantity 3 give 75 / 10 = 7 gold.
					cost	= (quantity * (category==0 ? goods.price : equipment.price)) / 10 ;
				}
				else if( Config.isRight() )
				{
					quantity++ ;
					// Cannot sell more than is owned.
					if( quantity>(category==0?goods.count:equipment.count) ) quantity = category==0 ? goods.count : equipment.count ;
					cost	= (quantity * (category==0 ? goods.price : equipment.price)) / 10 ;
				}
				else if( Config.isConfirm() )
				{
					Config.gold	+= cost ;
					for( int i=0 ; i<Config.items.length ; i++ ) if( category==0 ) { if( Config.items[i].name.equals(goods.name) ) { Config.items[i].remove( quantity ) ; break ; } } else { if( Config.items[i].name.equals(equipment.name) ) { Config.items[i].remove( quantity ) ; break ; } }
					Notice.showMessage( "出售成功", true ) ;
					// The sell list is rebuilt with only owned items, so an item sold out
					// disappears from it.
					setMode( 2 ) ;
				}
				else if( Config.backPressed() ) { setMode( 2 ) ; }
			break ;

			default :
			break ;
		}
		Config.clearKeys() ;
	}

	public void bind( Event e ) {}
	public void read( DataInputStream in ) {}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An object of the map that the player can face and act on. drawX and drawY() are the map pixel
 * point its picture stands on: the middle of the bottom edge of its tile.
 */
public abstract class GameObject extends BaseObject {

    public int kind;
    public String displayName;
    public SpriteSheet sheet;
    public int drawX;

    /** kind tells what acting on it does (see World); sheet is what it looks like, if shared. */
    public GameObject(int kind, String displayName, SpriteSheet sheet, World world) {
        this.kind = kind;
        this.displayName = displayName;
        this.sheet = sheet;
    }

    public int drawY() {
        // posY is the top of the tile; with a 16-pixel tile, a posY of 32 gives 48.
        return posY + World.tileSize;
    }

    public abstract void update(World world);

    public abstract void refresh();

    public abstract void paint(Graphics g, int cameraX, int cameraY);
}

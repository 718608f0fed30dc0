package unnamed;

/**
 * Something placed on the map at a pixel position.
 */
public class BaseObject {

    public boolean visible = true;
    public int posX;
    public int posY;

    /**
     * Leaves the object visible at pixel 0,0 until posX and posY are set.
     */
    public BaseObject() {
    }

    public BaseObject(int x, int y) {
        posX = x;
        posY = y;
    }
}

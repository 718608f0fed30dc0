/*
 * Plain data holder for a sprite's image, name, frame count, size, offsets and visibility, bound
 * to the World passed in.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Sprite {
    public int type;
    public int frameCount;
    public Image image;
    public String name;
    public int offsetY;
    public int offsetX;
    public int height;
    public int width;
    public boolean visible;
    public World world;

    public Sprite(World world) {
        this.world = world;
    }
}

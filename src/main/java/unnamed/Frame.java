package unnamed;

/**
 * A layout rect of a sprite sheet frame, relative to the point the frame is drawn at (for the
 * screens, the centre of the screen).
 */
public final class Frame {

    public int x;
    public int y;
    public int width;
    public int height;
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images a slot shows by index.
 */
public final class FrameSet {

    public Image[] bitmaps;

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside bitmaps; there is no check here.
     */
    public Image getBitmap(int index) {
        return bitmaps[index];
    }
}

package unnamed;

/**
 * The frame sets a ShopSlot picks from.
 */
public final class Atlas {

    public FrameSet[] frameSets;
}

package unnamed;

/**
 * Told to stop when the game quits.
 */
public interface ScreenListener {

    /**
     * Takes no arguments and throws nothing checked, so callers need no handling.
     */
    void stop();
}

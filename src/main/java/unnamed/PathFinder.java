package unnamed;

/**
 * The tile a path is searched to; PathNode measures its distance from it.
 */
public final class PathFinder {

    /**
     * Static, so only one search target exists at a time.
     */
    public static int targetX;
    public static int targetY;
}

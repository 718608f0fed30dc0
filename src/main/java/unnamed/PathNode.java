/*
 * A search node whose cost is its steps from the root plus its Manhattan distance to PathFinder's
 * target, read at construction, so the target must be set first; with target (5,7), root (2,3)
 * costs 7.
 */
package unnamed;

public final class PathNode {
    public int x;
    public int y;
    public PathNode next;
    public PathNode parent;
    private int heuristic;
    public int cost;
    private int depth;

    public PathNode(int x, int y, PathNode parent) {
        this.x = x;
        this.y = y;
        this.parent = parent;
        this.heuristic = Math.abs(PathFinder.targetY - y) + Math.abs(PathFinder.targetX - x);
        if (parent != null) {
            this.depth = parent.depth + 1;
        } else {
            this.depth = 0;
        }

        this.cost = this.depth + this.heuristic;
    }

    public PathNode() { }
}

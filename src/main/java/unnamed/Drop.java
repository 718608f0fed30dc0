package unnamed;

/**
 * A row of a monster's drop table: which item, the chance out of 100, and the count range.
 */
public final class Drop {

    public int itemId;
    public int chance;
    public int minCount;
    public int maxCount;
    /** The count rolled at the last drop. */
    public int count;
}

/*
 * Pairs an Item with an index and a count.
 */
package unnamed;

public final class ItemSlot {

    public Item stack = new Item();
    public int index;
    public int count;
}

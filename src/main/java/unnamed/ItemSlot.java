package unnamed;

/**
 * An inventory slot: a stack plus its position and count.
 */
public final class ItemSlot {

    public ItemStack stack = new ItemStack();
    public int index;
    public int count;
}

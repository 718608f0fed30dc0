package unnamed;

/**
 * The consumable rows of "/setting.ini", in the order of the first block of Config.items.
 */
public final class ConsumableData {

    /**
     * Cell 3 of each row is the start count that Config.reset reads.
     */
    public static String[][] entries = new String[0][];
}

package unnamed;

/**
 * The equipment rows of "/setting.ini", in the order of the second block of Config.items.
 */
public final class EquipmentData {

    /**
     * Cell 3 of each row is the start count that Config.reset reads.
     */
    public static String[][] entries = new String[0][];
}

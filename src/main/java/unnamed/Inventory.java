/*
 * Lists owned items, those with a positive count, from the shared Config.items table.
 */
package unnamed;

import java.util.Vector;

public final class Inventory {

    public static Vector listItems(int kind) {
        Vector result = new Vector();
        int i;
        if (kind == 0) {
            for (i = 0; i < ConsumableData.entries.length; i++) {
                if (Config.items[i].count > 0) {
                    result.addElement(Config.items[i]);
                }
            }
        } else {
            // Equipment follows the consumables in Config.items, so with 5 consumables equipment
            // entry 0 is Config.items[5].
            for (i = 0; i < EquipmentData.entries.length; i++) {
                if (Config.items[i + ConsumableData.entries.length].count > 0) {
                    result.addElement(Config.items[i + ConsumableData.entries.length]);
                }
            }
        }
        return result;
    }
}

/*
 * Menu entry with a label and value; toString returns the label, so lists display it.
 */
package unnamed;

public final class MenuItem {

    public String label;
    public String value;
    public int id;

    public MenuItem(int id, int alpha, String label, String value) {
        this.label = label;
        this.value = value;
    }

    public final String toString() {
        return label;
    }
}

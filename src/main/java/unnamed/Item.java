package unnamed;

/**
 * An entry of the item table with the count the player holds. Its id is its name.
 */
public class Item {

    public String name;
    public String id;
    public String description;
    public int price;
    /** What one use restores. */
    public int amount;
    public int count;

    void set(String name, int price, int amount, String description) {
        this.name = name;
        // id is the name, so rows with the same name share an id and findItem returns the first.
        this.id = name;
        this.price = price;
        this.amount = amount;
        this.description = description;
    }

    public void add(int n) {
        count += n;
    }

    public void remove(int n) {
        // There is no lower bound, so count can go below zero.
        count -= n;
    }

    public int getValue() {
        return count;
    }
}

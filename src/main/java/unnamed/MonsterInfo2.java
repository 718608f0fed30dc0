package unnamed;

/**
 * Rarity 0 becomes kind 1 with a cost of 100; any other rarity becomes kind 0 with cost 0.
 */
public final class MonsterInfo2 {

    public String name;
    public String description;
    public int kind;
    public int rarity;
    public int cost;
    public int power;

    public MonsterInfo2(MonsterRecord source) {
        name = source.name;
        description = source.description;
        rarity = source.rarity;
        if (rarity != 0) {
            kind = 0;
            cost = 0;
        } else {
            kind = 1;
            cost = 100;
        }
        power = source.power;
    }
}

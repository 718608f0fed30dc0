package unnamed;

/**
 * A skill row of "/setting.ini"; rarity is its MP cost, 0 for a rage skill.
 */
public final class MonsterRecord {

    public String name;
    public String description;
    public int rarity;
    public int power;
}

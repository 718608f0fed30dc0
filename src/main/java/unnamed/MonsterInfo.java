package unnamed;

/**
 * A monster as "/Monster.bin" describes it, plus its sprite sheet (description) and drop table
 * from "/setting.ini".
 */
public final class MonsterInfo {

    public int kind;
    public int level;
    public String name;
    public int hp;
    public int mp;
    public int attack;
    public int defense;
    public int speed;
    public int exp;
    public int money;
    public String description;
    /**
     * Stays as it is for any monster that no "monster" line of "/setting.ini" names.
     */
    public String dropTable = "\u65e0";
}

package unnamed;

/**
 * The stats of a hero (from its "/setting.ini" row, growing with its level) or of a monster (from
 * "/Monster.bin").
 */
public final class UnitStats {

    public String name;
    public String spriteName;
    public int level;
    public int exp;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int rage;
    public int status;
    public boolean levelUp;
    // Monsters: their index in MonsterLoader.monsters and their battle values.
    public int monsterId;
    public int hit;
    public int defence;
    public int attackRate;
    public int dodgeRate;
    private boolean hero;
    // Heroes: hp, mp, unused, hit, defence, double-hit rate, dodge rate.
    private int[] attributes = new int[7];

    /**
     * Hero rows are "hero name sprite hp mp hit defence doubleRate dodgeRate"; a monster comes
     * from MonsterLoader.monsters[index]. Both start at full hp and mp.
     */
    public void init(int index, String sprite, boolean hero) {
        this.hero = hero;
        spriteName = sprite;
        if (hero) {
            String[] row = Config.heroRows[index];
            name = row[1];
            for (int i = 0; i < attributes.length; i++) {
                // Row cells 3 and 4 fill slots 0 and 1 (hp, mp), and cells 5 to 8 fill slots 3 to
                // 6. Slot 2 stays 0.
                attributes[i] = i == 2 ? 0 : Integer.parseInt(row[i < 2 ? i + 3 : i + 2]);
            }
            maxHp = attributes[0];
            maxMp = attributes[1];
            level = 1;
        } else {
            MonsterInfo monster = MonsterLoader.monsters[index];
            monsterId = index;
            name = monster.name;
            level = monster.level;
            maxHp = monster.hp;
            maxMp = monster.mp;
            hit = monster.attack;
            defence = monster.defense;
            // Monsters use their speed for both the attack rate and the dodge rate.
            attackRate = monster.speed;
            dodgeRate = monster.speed;
        }
        hp = maxHp;
        mp = maxMp;
    }

    public int getAttribute(int n) {
        return attributes[n];
    }

    public int hpBonus() {
        // A level 3 hero gets 20 hp over maxHp; monsters get none.
        return hero ? (level - 1) * 10 : 0;
    }

    public int mpBonus() {
        return hero ? (level - 1) * 5 : 0;
    }

    /** Each level takes level * 10 experience and raises hit by 3. */
    public void addExp(int amount) {
        exp += amount;
        // levelUp reports only what this call gained.
        levelUp = false;
        // Several levels can come at once: level 1 with 35 exp pays 10, then 20, ending at level 3
        // with 5 exp.
        while (exp >= level * 10) {
            exp -= level * 10;
            level++;
            attributes[3] += 3;
            levelUp = true;
        }
    }

    /** Uses one of the item on this unit: hp rises by its amount, up to the maximum. */
    public int useItem(Item item) {
        item.remove(1);
        // The cap includes the level bonus. The full item amount is returned, not the hp actually
        // gained.
        hp = Math.min(hp + item.amount, maxHp + hpBonus());
        return item.amount;
    }
}

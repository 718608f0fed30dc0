package unnamed;

/**
 * A battle skill. An MP cost of 0 makes a rage skill (kind 1) costing 100 rage; any other MP cost
 * makes an MP skill (kind 0) with no rage cost.
 */
public final class Skill {

    public String name;
    public String description;
    public int kind;
    public int mpCost;
    public int rageCost;
    public int power;

    public Skill(SkillRecord source) {
        name = source.name;
        description = source.description;
        mpCost = source.mpCost;
        // Only an MP cost of exactly 0 gives a rage skill; any other cost, even negative, is an MP
        // skill.
        if (mpCost != 0) {
            kind = 0;
            rageCost = 0;
        } else {
            kind = 1;
            rageCost = 100;
        }
        power = source.power;
    }
}

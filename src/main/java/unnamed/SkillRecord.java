package unnamed;

/**
 * A skill row of "/setting.ini"; an MP cost of 0 makes a rage skill.
 */
public final class SkillRecord {

    public String name;
    public String description;
    /**
     * A 0 here makes the Skill built from this row cost 100 rage.
     */
    public int mpCost;
    public int power;
}

/*
 * Models one combatant on the battle screen, a hero when side is 0 and a monster otherwise, with
 * its stats, sprite, position and the numbers waiting to float above it. The battle drives it
 * through setState, which picks an animation and a position; update advances the sprite and, when
 * a single-play animation ends, moves the fighter on to the next state. Heal and damage amounts
 * collect in separate counters that paint draws and that the battle clears one kind at a time
 * through damageKind and clearDamage. Hero stats come from the shared Config.heroes table, monster
 * stats and drops from MonsterLoader.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Fighter {

    private BattleScreen owner;
    public SpriteSheet sprite;
    public int animFrame;
    private int animLoop;
    /**
     * Screen position, taken from the Layout slot or set beside the target, depending on the
     * state.
     */
    int x;
    int y;
    private int unitIndex;
    public int side;
    /**
     * 1-based Layout row; row n holds n x,y pairs, so slot must be below layoutRow.
     */
    private int layoutRow;
    private int slot;
    public Image portrait;
    public int halfWidth;
    public int height;
    /**
     * Pending floating numbers: heal is drawn with slot0Image and the three damage counters with
     * slot1Image until the battle clears them.
     */
    int heal;
    private int damage0;
    private int damage1;
    private int damage2;
    public boolean attacking;
    public boolean evaded;
    public boolean acted;
    public boolean boss;
    public boolean dead;
    public boolean hit;
    /**
     * States 4 to 9 play once and are advanced by update; states 0 to 3 loop and hold until
     * setState is called again.
     */
    private int state;
    public int level;
    public UnitStats stats;
    public int maxHp;
    public int gold;
    public int damage;
    /**
     * Filled only for monsters, by loadStats.
     */
    public Drop[] drops;
    public Vector effects = new Vector();

    public Fighter(BattleScreen owner, int side, int unitIndex, int layoutRow, int slot) {
        this.owner = owner;
        this.side = side;
        this.layoutRow = layoutRow;
        this.slot = slot;
        // state is still 0 here, so this puts the fighter on its home slot.
        updatePosition();
        if (side == 0) {
            this.unitIndex = unitIndex;
            // The hero's own entry in Config.heroes is used, so hp and rage changed in battle land
            // in that shared record.
            stats = Config.heroes[this.unitIndex];
            // For unitIndex 2 the path is /hero02.png.
            portrait = StringUtil.loadImage(new StringBuffer().append("/hero0").append(this.unitIndex).append(".png").toString());
            halfWidth = portrait.getWidth() / 2;
            height = portrait.getHeight();
            dead = false;
            boss = false;
            // A hero at 0 hp or below starts in state 2, marked dead.
            if (stats.hp > 0) {
                setState(0);
            } else {
                setState(2);
            }
        } else {
            this.unitIndex = unitIndex;
            stats = new UnitStats();
            stats.init(this.unitIndex, MonsterLoader.monsters[this.unitIndex].description, false);
            dead = false;
            int kind = MonsterLoader.monsters[stats.monsterId].kind;
            // Any monster kind other than 0 counts as a boss.
            if (kind == 0) {
                boss = false;
            } else {
                boss = true;
            }
            loadStats();
            setState(0);
        }
        sprite = new SpriteSheet(stats.spriteName);
    }

    /**
     * After this sprite and owner are null, so the fighter must not be painted or updated again.
     */
    public final void release() {
        if (effects.size() > 0) {
            effects.removeAllElements();
        }
        effects = null;
        stats = null;
        portrait = null;
        if (sprite != null) {
            sprite.release();
        }
        sprite = null;
        owner = null;
        for (int i = 0; drops != null && i < drops.length; i++) {
            drops[i] = null;
        }
        drops = null;
    }

    private void loadStats() {
        maxHp = stats.maxHp;
        level = MonsterLoader.monsters[stats.monsterId].level;
        gold = MonsterLoader.monsters[stats.monsterId].money;
        // Drop rows use the same layout as chest items: cells 1 to 4 hold the id, rate, and min
        // and max value.
        String[][] rows = ConfigParser.parseTable(MonsterLoader.monsters[stats.monsterId].dropTable);
        drops = new Drop[rows.length];
        for (int i = 0; i < rows.length; i++) {
            Drop drop = new Drop();
            String[] cells = rows[i];
            int[] values = ConfigParser.parseInts(cells);
            drop.itemId = values[1];
            drop.chance = values[2];
            drop.minCount = values[3];
            drop.maxCount = values[4];
            drops[i] = drop;
        }
    }

    /**
     * States 0, 2, 3, 5 and 6 use the home slot; state 1 moves heroes 5 px toward larger x and
     * monsters 5 px toward smaller x, or 10 px after a dodge. Other states keep what setPosition
     * set. Example: a hero whose home x is 190 and who dodges is placed at 200.
     */
    private void updatePosition() {
        if (state == 0 || state == 3 || state == 2 || state == 5 || state == 6) {
            if (side == 0) {
                x = Layout.leftSlots[layoutRow - 1][slot << 1];
                y = Layout.leftSlots[layoutRow - 1][(slot << 1) + 1];
            } else {
                x = Layout.rightSlots[layoutRow - 1][slot << 1];
                y = Layout.rightSlots[layoutRow - 1][(slot << 1) + 1];
            }
        } else if (state == 1) {
            if (side == 0) {
                if (evaded) {
                    x = Layout.leftSlots[layoutRow - 1][slot << 1] + 10;
                    y = Layout.leftSlots[layoutRow - 1][(slot << 1) + 1];
                } else {
                    x = Layout.leftSlots[layoutRow - 1][slot << 1] + 5;
                    y = Layout.leftSlots[layoutRow - 1][(slot << 1) + 1];
                }
            } else if (evaded) {
                x = Layout.rightSlots[layoutRow - 1][slot << 1] - 10;
                y = Layout.rightSlots[layoutRow - 1][(slot << 1) + 1];
            } else {
                x = Layout.rightSlots[layoutRow - 1][slot << 1] - 5;
                y = Layout.rightSlots[layoutRow - 1][(slot << 1) + 1];
            }
        }
    }

    private void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The dodge label and every number share one spot, 62 px above the fighter and raised by a
     * further blinkCounter pixels.
     */
    public final void paint(Graphics g) {
        sprite.draw(g, x, y);
        if (owner.activeUnit.acted && evaded) {
            GameCanvas.instance.fontRenderer.drawText(g, "闪躲", x, y - 62 - owner.blinkCounter, 0);
        }
        if (heal != 0) {
            TextPainter.drawNumber(g, owner.slot0Image, 10, "" + heal, x, y - 62 - owner.blinkCounter, true, Config.screenWidth, Config.screenHeight);
        }
        if (damage0 != 0) {
            TextPainter.drawNumber(g, owner.slot1Image, 10, "" + damage0, x, y - 62 - owner.blinkCounter, true, Config.screenWidth, Config.screenHeight);
        }
        if (damage1 != 0) {
            TextPainter.drawNumber(g, owner.slot1Image, 10, "" + damage1, x, y - 62 - owner.blinkCounter, true, Config.screenWidth, Config.screenHeight);
        }
        if (damage2 != 0) {
            TextPainter.drawNumber(g, owner.slot1Image, 10, "" + damage2, x, y - 62 - owner.blinkCounter, true, Config.screenWidth, Config.screenHeight);
        }
        if (hit) {
            owner.hitSpark.draw(g, x, y - 10);
        }
    }

    /**
     * Every attack state clears attacking and calls rollAttack before placing the fighter; an
     * unknown state is stored but changes nothing else.
     */
    public final void setState(int state) {
        this.state = state;
        int i = this.state;
        Fighter fighter = this;
        switch (i) {
            case 0:
                fighter.dead = false;
                fighter.animFrame = 8;
                fighter.animLoop = -1;
                fighter.updatePosition();
                return;
            case 1:
                fighter.evaded = false;
                Fighter self = fighter;
                // Evades when the roll is at most the dodge value, attribute 6 for heroes and
                // dodgeRate for monsters; with a value of 20, roll 20 evades and roll 21 does not.
                int roll = StringUtil.randomBelow(100);
                if (self.side == 0) {
                    if (roll <= self.stats.getAttribute(6)) {
                        self.evaded = true;
                    } else {
                        self.evaded = false;
                    }
                } else if (roll <= self.stats.dodgeRate) {
                    self.evaded = true;
                } else {
                    self.evaded = false;
                }
                if (fighter.evaded) {
                    fighter.animFrame = 8;
                    fighter.animLoop = -1;
                } else {
                    fighter.animFrame = 9;
                    fighter.animLoop = -1;
                }
                fighter.updatePosition();
                return;
            case 2:
                fighter.dead = true;
                fighter.animFrame = 10;
                fighter.animLoop = -1;
                fighter.updatePosition();
                return;
            case 3:
                fighter.dead = false;
                fighter.animFrame = 12;
                fighter.animLoop = -1;
                fighter.updatePosition();
                return;
            case 4:
                fighter.animFrame = 11;
                fighter.animLoop = 1;
                fighter.attacking = false;
                fighter.rollAttack();
                if (fighter.side == 0) {
                    // Heroes stand 30 px to the right of the target, monsters 30 px to the left; a
                    // target at x 60 puts a hero at 90.
                    fighter.setPosition(fighter.owner.targetUnit.x + 30, fighter.owner.targetUnit.y);
                    return;
                }
                fighter.setPosition(fighter.owner.targetUnit.x - 30, fighter.owner.targetUnit.y);
                return;
            case 5:
                // Heroes play frame 16 at home, then update picks state 7, 8 or 9 from
                // owner.cursor; monsters roll an attack and move to the middle of the screen at
                // the target's height.
                if (fighter.side == 0) {
                    fighter.animFrame = 16;
                    fighter.animLoop = 1;
                    fighter.updatePosition();
                    return;
                }
                if (fighter.side != 1) return;
                fighter.animFrame = 12;
                fighter.animLoop = 1;
                fighter.attacking = false;
                fighter.rollAttack();
                fighter.setPosition(Config.screenWidth / 2, fighter.owner.targetUnit.y);
                return;
            case 6:
                if (fighter.side == 0) {
                    fighter.animFrame = 17;
                    fighter.animLoop = 1;
                    fighter.attacking = false;
                    fighter.rollAttack();
                    fighter.updatePosition();
                    return;
                }
                if (fighter.side != 1) return;
                fighter.animFrame = 12;
                fighter.animLoop = 1;
                fighter.attacking = false;
                fighter.rollAttack();
                fighter.updatePosition();
                return;
            case 7:
                // States 7 to 9 place the fighter to the right of the target whatever its side.
                fighter.animFrame = 13;
                fighter.animLoop = 1;
                fighter.attacking = false;
                fighter.rollAttack();
                fighter.setPosition(fighter.owner.targetUnit.x + 30, fighter.owner.targetUnit.y);
                return;
            case 8:
                fighter.animFrame = 14;
                fighter.animLoop = 1;
                fighter.attacking = false;
                fighter.rollAttack();
                fighter.setPosition(fighter.owner.targetUnit.x + 30, fighter.owner.targetUnit.y);
                return;
            case 9:
                fighter.animFrame = 15;
                fighter.animLoop = 1;
                fighter.attacking = false;
                fighter.rollAttack();
                fighter.setPosition(fighter.owner.targetUnit.x + 30, fighter.owner.targetUnit.y);
                return;
            default:
                return;
        }
    }

    public final void update() {
        if (hit) {
            // hitSpark belongs to the screen, so every fighter with hit set drives the same
            // sprite.
            owner.hitSpark.setAction(1, 1);
            if (owner.hitSpark.isFinished()) {
                hit = false;
            }
        }
        sprite.setAction(animFrame, animLoop);
        if (!sprite.isFinished()) {
            return;
        }
        // Reached only once the current animation has finished.
        Fighter fighter = this;
        switch (state) {
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                if (fighter.side == 0) {
                    // Below 30% of the maximum hp the hero takes the weak pose.
                    if (fighter.stats.hp < (fighter.stats.maxHp + fighter.stats.hpBonus()) * 30 / 100) {
                        fighter.setState(3);
                        return;
                    }
                    fighter.setState(0);
                    return;
                }
                fighter.setState(0);
                return;
            case 5:
                if (fighter.side == 0) {
                    // Cursor 0, 1 and 3 lead to states 7, 8 and 9; any other value leaves the hero
                    // in state 5.
                    if (fighter.owner.cursor == 0) {
                        fighter.setState(7);
                        return;
                    }
                    if (fighter.owner.cursor == 1) {
                        fighter.setState(8);
                        return;
                    }
                    if (fighter.owner.cursor == 3) {
                        fighter.setState(9);
                        return;
                    }
                    return;
                } else {
                    fighter.setState(0);
                }
            default:
                return;
        }
    }

    public final boolean hasDamage() {
        if (heal != 0 || damage0 != 0 || damage1 != 0 || damage2 != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reports the first pending counter in the order heal, damage0, damage1, damage2 as 0 to 3, or
     * -1 if none is set. Example: damage0 12 and damage1 5 give 1, then 2 after clearDamage(1).
     */
    public final int damageKind() {
        if (heal != 0) {
            return 0;
        }
        if (damage0 != 0) {
            return 1;
        }
        if (damage1 != 0) {
            return 2;
        }
        if (damage2 != 0) {
            return 3;
        }
        return -1;
    }

    public final void clearDamage(int kind) {
        if (kind == -1) {
            return;
        }
        if (kind == 0) {
            heal = 0;
        } else if (kind == 1) {
            damage0 = 0;
        } else if (kind == 2) {
            damage1 = 0;
        } else if (kind == 3) {
            damage2 = 0;
        }
    }

    /**
     * Sets attacking by the same rule as the dodge check, using attribute 5 for heroes and
     * attackRate for monsters.
     */
    private void rollAttack() {
        int roll = StringUtil.randomBelow(100);
        if (side == 0) {
            if (roll <= stats.getAttribute(5)) {
                attacking = true;
            } else {
                attacking = false;
            }
        } else if (roll <= stats.attackRate) {
            attacking = true;
        } else {
            attacking = false;
        }
    }

    public final int attackPower() {
        int hit = 0;
        if (side == 0) {
            // Heroes read attributes 3 and 4 for attack and defence, monsters their fixed hit and
            // defence values.
            hit = stats.getAttribute(3);
        } else {
            hit = stats.hit;
        }
        return hit;
    }

    public final int defence() {
        int defence = 0;
        if (side == 0) {
            defence = stats.getAttribute(4);
        } else {
            defence = stats.defence;
        }
        return defence;
    }

    public final void addDamage(int kind, int amount) {
        // Numbered one lower than damageKind: kind 0 adds to damage0, which damageKind reports as
        // 1. Kinds other than 0 to 2 are ignored.
        switch (kind) {
            case 0:
                damage0 += amount;
                break;
            case 1:
                damage1 += amount;
                break;
            case 2:
                damage2 += amount;
                break;
        }
    }

    /**
     * Records the damage the battle subtracts from hp and shows it as a number; a dodge passes 0.
     * A hero that is hurt gains 25 rage, up to 100, which its rage skill spends.
     */
    public final void takeDamage(int amount) {
        // damage keeps only the latest amount, while damage0 sums every hit until it is cleared.
        damage = amount;
        addDamage(0, amount);
        if (side == 0 && amount > 0) {
            stats.rage = Math.min(100, stats.rage + 25);
        }
    }

    public final void addHeal(int amount) {
        // Heals add up until clearDamage(0) resets them.
        heal += amount;
    }

    public final void restoreMp() {
        // Example: mp 98 becomes 103 and is then cut to 100.
        stats.mp += 5;
        // capped at 100
        if (stats.mp >= 100) {
            stats.mp = 100;
        }
    }
}

/*
 * Drives BattleScreen only through Game.press and Game.tick. The assertions track its state: 0 the
 * turn start, 1 the command menu, 2 the target choice, 3 an attack under way, 4 the skill list, 5
 * a skill under way, 6 the item list, 7 the item target, 9 and up the enemy turns, and 13 the end.
 * The map is reached once for the whole class. Each test then resets Config and builds its own
 * battle with heroes 0 and 1 against chosen monster indices. Several tests force outcomes through
 * rates of -1, which StringUtil.chance never passes because randomBelow is never negative.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {

    /**
     * Key codes handed to Game.press.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

    private GameCanvas canvas;

    @BeforeClass
    public static void startNewGame() throws Exception {
        // Runs once for all tests: a FIRE on the menu starts a new game on the map.
        Game.start();
        Game.toMenu();
        Game.press(FIRE);
        assertSame(Game.canvas.mapScene, Game.canvas.current);
    }

    @Before
    public void resetGame() {
        canvas = Game.canvas;
        // Restores heroes, items and gold, so changes made by one test do not carry into the next.
        Config.reset();
    }

    @Test
    public void aBattleIsWonThroughKeysAndPaysExpThenGold() {
        BattleScreen battle = battle(false, 0, 1);
        attackFirstEnemyWithHpOne(battle);
        waitFor("hero 1's turn", () -> battle.state == 0 && battle.activeUnit.stats == Config.heroes[1]);
        attackFirstEnemyWithHpOne(battle);
        waitFor("the end state", () -> battle.state == 13);
        // Each hero earns the sum of the levels of the monsters beaten.
        int exp = MonsterLoader.monsters[0].level + MonsterLoader.monsters[1].level;
        assertEquals(exp, Config.heroes[0].exp);
        assertEquals(exp, Config.heroes[1].exp);
        // No gold is paid while the end state first shows.
        assertEquals(Config.startGold, Config.gold);

        // The first FIRE in state 13 pays the monsters' money and stays on the battle. The second
        // one returns to the map.
        Game.press(FIRE);
        assertEquals(13, battle.state);
        assertSame(battle, canvas.current);
        assertEquals(Config.startGold + MonsterLoader.monsters[0].money + MonsterLoader.monsters[1].money, Config.gold);
        assertEquals(exp, Config.heroes[0].exp);

        Game.press(FIRE);
        assertSame(canvas.mapScene, canvas.current);
    }

    @Test
    public void normalDamageIsHitMinusDefenceDoubledOnADoubleHit() {
        // Hero 0 never double-hits and hero 1 has the top double-hit rate; neither hero dodges.
        heroRates(0, -1, -1);
        heroRates(1, 100, -1);
        BattleScreen battle = battle(false, 1);
        Fighter monster = toTarget(battle);
        monster.stats.dodgeRate = -1;
        Fighter hero = battle.activeUnit;
        Game.press(FIRE);
        waitFor("the hit", () -> hero.acted);
        // attacking false means the hit was not doubled, so the damage is attack power minus
        // defence.
        assertFalse(hero.attacking);
        int hp = monster.stats.maxHp - (hero.attackPower() - monster.defence());
        assertEquals(hp, monster.stats.hp);

        waitFor("hero 1's turn", () -> battle.state == 0 && battle.activeUnit.stats == Config.heroes[1]);
        Fighter second = battle.activeUnit;
        // The target choice starts on the same monster for the second hero.
        assertSame(monster, toTarget(battle));
        Game.press(FIRE);
        waitFor("the hit", () -> second.acted);
        assertTrue(second.attacking);
        // A double hit takes twice the plain damage.
        assertEquals(hp - 2 * (second.attackPower() - monster.defence()), monster.stats.hp);
    }

    @Test
    public void aDodgedAttackDealsNoDamage() {
        BattleScreen battle = battle(false, 1);
        Fighter monster = toTarget(battle);
        monster.stats.dodgeRate = 100;
        Fighter hero = battle.activeUnit;
        Game.press(FIRE);
        waitFor("the attack", () -> hero.acted);
        assertTrue(monster.evaded);
        assertEquals(0, monster.damage);
        assertEquals(monster.stats.maxHp, monster.stats.hp);
        // The hp is checked again after the turn has passed.
        waitFor("the next hero", () -> battle.state == 0 && battle.activeUnit != hero);
        assertEquals(monster.stats.maxHp, monster.stats.hp);
    }

    @Test
    public void aSkillPaysItsMpWhenItStarts() {
        BattleScreen battle = battle(false, 1);
        Skill skill = (Skill) Config.skillLists[0].elementAt(0);
        int mp = Config.heroes[0].mp;
        toSkills(battle);
        Game.press(FIRE);
        // Choosing the skill only opens the target choice (state 2); the MP is paid on the next
        // FIRE.
        assertEquals(2, battle.state);
        assertEquals(mp, Config.heroes[0].mp);
        Game.press(FIRE);
        assertEquals(5, battle.state);
        assertEquals(mp - skill.mpCost, Config.heroes[0].mp);
    }

    @Test
    public void aSkillWithoutEnoughMpOrRageIsRefused() {
        // One MP short of skill 0's cost.
        Config.heroes[0].mp = ((Skill) Config.skillLists[0].elementAt(0)).mpCost - 1;
        int mp = Config.heroes[0].mp;
        BattleScreen battle = battle(false, 1);
        toSkills(battle);
        Game.press(FIRE);
        assertEquals("法力不足", lastMessage());
        assertEquals(4, battle.state);
        assertEquals(mp, Config.heroes[0].mp);

        Game.press(BACK);
        // Three DOWNs from the top of the skill list reach skill 3, a rage skill (kind 1).
        Game.press(DOWN);
        Game.press(DOWN);
        Game.press(DOWN);
        assertEquals(3, battle.cursor);
        assertEquals(1, ((Skill) Config.skillLists[0].elementAt(3)).kind);
        Config.heroes[0].rage = 99;
        Game.press(FIRE);
        assertEquals("怒气不足", lastMessage());
        assertEquals(4, battle.state);
        assertEquals(99, Config.heroes[0].rage);

        Game.press(BACK);
        // 100 rage is enough, and using the skill empties it to 0.
        Config.heroes[0].rage = 100;
        Game.press(FIRE);
        assertEquals(2, battle.state);
        Game.press(FIRE);
        assertEquals(5, battle.state);
        assertEquals(0, Config.heroes[0].rage);
    }

    @Test
    public void itemsListHeldConsumablesAndRefuseTheWrongTarget() {
        Item potion = Config.items[0];
        Item bigPotion = Config.items[1];
        Item revive = Config.items[2];
        assertTrue(bigPotion instanceof Goods && "大红药".equals(bigPotion.id));
        assertTrue(revive instanceof Goods && "营养剂".equals(revive.id));
        assertFalse(Config.items[3] instanceof Goods);
        // With no 红药 held and the equipment left out, the list holds two entries.
        potion.count = 0;
        Config.items[3].count = 1;
        Config.heroes[0].hp = 50;
        Config.heroes[1].hp = 0;
        BattleScreen battle = battle(false, 0);
        Fighter hero = battle.activeUnit;

        // held consumables only: 大红药, 营养剂 (not 红药, none held, nor the equipment 木剑)
        toItems(battle);
        // Five DOWNs in a two-entry list end on 营养剂, whether the cursor wraps (0, 1, 0, 1, 0, 1)
        // or stops at the last entry.
        for (int i = 0; i < 5; i++) {
            Game.press(DOWN);
        }
        Game.press(FIRE);
        assertEquals(7, battle.state);
        assertSame(hero, battle.targetUnit);
        Game.press(FIRE);
        // 营养剂 used on a living hero is refused: nothing is spent and the turn is kept.
        assertEquals("活着就要节约。。。", lastMessage());
        assertEquals(1, revive.count);
        assertEquals(50, Config.heroes[0].hp);
        assertFalse(hero.acted);

        Game.press(BACK);
        Game.press(BACK);
        toItems(battle);
        // The first entry is now 大红药; RIGHT moves to hero 1, who is down.
        Game.press(FIRE);
        Game.press(RIGHT);
        assertTrue(battle.targetUnit.dead);
        Game.press(FIRE);
        assertEquals("此人已昏死，吃喝不进，请撒营养剂", lastMessage());
        assertEquals(1, bigPotion.count);
        assertEquals(0, Config.heroes[1].hp);
        assertFalse(hero.acted);

        Game.press(BACK);
        Game.press(LEFT);
        assertSame(hero, battle.targetUnit);
        Game.press(FIRE);
        // Healing stops at maxHp.
        assertEquals(Math.min(50 + bigPotion.amount, Config.heroes[0].maxHp), Config.heroes[0].hp);
        assertEquals(0, bigPotion.count);
        assertTrue(hero.acted);
    }

    @Test
    public void aBossBattleCannotBeFled() {
        BattleScreen battle = battle(false, 0, 3);
        Game.press(FIRE);
        // UP from the first command wraps to the last one (index 3), the flee command.
        Game.press(UP);
        assertEquals(3, battle.selectedIndex);
        Game.press(FIRE);
        assertEquals("boss战不能逃跑", lastMessage());
        Game.press(BACK);
        // After the refusal the battle stays on the command menu and the hero keeps its turn.
        Game.tick(30);
        assertEquals(1, battle.state);
        assertSame(battle, canvas.current);
        assertFalse(battle.activeUnit.acted);
    }

    @Test
    public void defeatOutsideStoryRestoresTheHeroesAndReturnsToTheMap() {
        loseTheBattle(false);
        Game.tick(2);
        assertSame(canvas.mapScene, canvas.current);
        for (int i = 0; i < 2; i++) {
            // Losing outside a story fills hp and mp to maximum plus level bonus and shows no
            // popup.
            assertEquals(Config.heroes[i].maxHp + Config.heroes[i].hpBonus(), Config.heroes[i].hp);
            assertEquals(Config.heroes[i].maxMp + Config.heroes[i].mpBonus(), Config.heroes[i].mp);
        }
        assertTrue(Config.messages.isEmpty());
    }

    @Test
    public void defeatInStoryEndsTheGame() {
        BattleScreen battle = loseTheBattle(true);
        Game.tick(1);
        assertEquals("英雄已死，请重新来过！", lastMessage());
        assertSame(battle, canvas.current);
        Game.press(FIRE);
        Game.tick(1);
        assertSame(canvas.battleMenu, canvas.current);
        // State 14 is the same end scene that World.refresh shows for phase 2.
        assertEquals(14, canvas.battleMenu.state);
        assertEquals(0, Config.heroes[0].hp);
    }

    @Test
    public void theReviveItemRaisesAFallenAllyLowOnHpAndTheAreaSkillHitsEveryEnemy() {
        Config.heroes[1].hp = 0;
        // A large maximum, so the revived hero's hp stays well below it.
        Config.heroes[1].maxHp = 300;
        BattleScreen battle = battle(false, 0, 1);
        toItems(battle);
        Game.press(DOWN);
        Game.press(DOWN);
        Game.press(FIRE);
        assertEquals(7, battle.state);
        // The target choice may start on either hero.
        if (battle.targetUnit.stats != Config.heroes[1]) {
            Game.press(DOWN);
        }
        Game.press(FIRE);
        assertTrue(Config.heroes[1].hp > 0);
        assertFalse(battle.targetUnit.dead);
        assertEquals(12, battle.targetUnit.animFrame);
        assertEquals(0, Config.items[2].count);

        waitFor("hero 1's turn", () -> battle.state == 0 && battle.activeUnit.stats == Config.heroes[1]);
        toSkills(battle);
        // Two DOWNs reach skill 2, whose targets collect in the user's effects.
        Game.press(DOWN);
        Game.press(DOWN);
        Game.press(FIRE);
        Game.tick(1);
        assertEquals(5, battle.state);
        waitFor("the area blow", () -> battle.activeUnit.acted);
        Game.tick(1);
        for (int i = 0; i < battle.activeUnit.effects.size(); i++) {
            Fighter enemy = (Fighter) battle.activeUnit.effects.elementAt(i);
            // Each monster struck either dodged or lost hp.
            assertTrue(enemy.evaded || enemy.stats.hp < enemy.stats.maxHp);
        }
        assertEquals(2, battle.activeUnit.effects.size());
    }

    @Test
    public void enemyTurnsRunTheirAttacksUntilTheBattleEndsAndMpStaysWithinItsMaximum() {
        // 5000 hp lets the heroes outlast three monsters.
        Config.heroes[0].hp = 5000;
        Config.heroes[1].hp = 5000;
        BattleScreen battle = battle(false, 3, 2, 1);
        for (int i = 0; i < 20000 && battle.state != 13; i++) {
            if (battle.state == 0) {
                // Three FIREs pick the command, then attack, then the first target.
                Game.press(FIRE);
                Game.press(FIRE);
                Game.press(FIRE);
            } else {
                Game.tick(1);
            }
        }
        assertEquals(13, battle.state);
        assertTrue(Config.heroes[0].hp < 5000 && Config.heroes[1].hp < 5000);
        for (int i = 0; i < 2; i++) {
            assertTrue(Config.heroes[i].mp <= Config.heroes[i].maxMp + Config.heroes[i].mpBonus());
        }
    }

    /** Hero 1 down, hero 0 at 1 hp and never dodging: its attack, then the enemy's blow ends it. */
    private BattleScreen loseTheBattle(boolean story) {
        heroRates(0, -1, -1);
        Config.heroes[0].hp = 1;
        Config.heroes[1].hp = 0;
        BattleScreen battle = battle(story, 0);
        toTarget(battle).stats.dodgeRate = -1;
        Game.press(FIRE);
        // Waits for the enemy turn first, then for the end.
        waitFor("the enemy turn", () -> battle.state >= 9);
        waitFor("the end state", () -> battle.state == 13);
        assertEquals(0, Config.heroes[0].hp);
        assertSame(battle, canvas.current);
        return battle;
    }

    private BattleScreen battle(boolean story, int... monsters) {
        // Builds the battle the way World.startBattle does, but with chosen monsters and heroes 0
        // and 1.
        BattleScreen battle = new BattleScreen(canvas, story);
        canvas.mapMenu = battle;
        battle.init();
        battle.setupUnits(new int[] {0, 1}, monsters);
        canvas.switchScene(battle, -1, false, false, true);
        assertEquals(0, battle.state);
        return battle;
    }

    /** From state 0 to the target choice (state 2); returns the target. */
    private static Fighter toTarget(BattleScreen battle) {
        Game.press(FIRE);
        assertEquals(1, battle.state);
        assertEquals(0, battle.selectedIndex);
        Game.press(FIRE);
        assertEquals(2, battle.state);
        // The target choice starts on a monster (side 1).
        assertEquals(1, battle.targetUnit.side);
        return battle.targetUnit;
    }

    private static void attackFirstEnemyWithHpOne(BattleScreen battle) {
        Fighter monster = toTarget(battle);
        // One hp and no dodge make the next hit a kill.
        monster.stats.hp = 1;
        monster.stats.dodgeRate = -1;
        Game.press(FIRE);
        assertEquals(3, battle.state);
        waitFor("the kill", () -> monster.dead);
    }

    private static void toSkills(BattleScreen battle) {
        // The skill command is the second entry of the command menu.
        Game.press(FIRE);
        Game.press(DOWN);
        Game.press(FIRE);
        assertEquals(4, battle.state);
        assertEquals(0, battle.cursor);
    }

    private static void toItems(BattleScreen battle) {
        // Works from state 0 or from an open command menu; items are the third entry.
        if (battle.state == 0) {
            Game.press(FIRE);
        }
        assertEquals(1, battle.state);
        Game.press(DOWN);
        Game.press(DOWN);
        Game.press(FIRE);
        assertEquals(6, battle.state);
    }

    /** Rebuilds hero i from its setting.ini row with the given double-hit and dodge rates. */
    private static void heroRates(int i, int doubleRate, int dodgeRate) {
        String[] row = Config.heroRows[i];
        String[] changed = row.clone();
        // UnitStats.init reads attributes 5 and 6 (double-hit and dodge) from row cells 7 and 8,
        // since attributes from index 3 on come from cell i + 2.
        changed[7] = String.valueOf(doubleRate);
        changed[8] = String.valueOf(dodgeRate);
        Config.heroRows[i] = changed;
        try {
            Config.heroes[i] = new UnitStats();
            Config.heroes[i].init(i, row[2], true);
        } finally {
            // The real row comes back even if init throws, so the next Config.reset sees it.
            Config.heroRows[i] = row;
        }
        assertEquals(dodgeRate, Config.heroes[i].getAttribute(6));
    }

    private static String lastMessage() {
        assertFalse("no popup", Config.messages.isEmpty());
        return ((Notice) Config.messages.lastElement()).text;
    }

    private static void waitFor(String what, BooleanSupplier done) {
        // Gives up after 600 ticks, and the assertion then names what never happened.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Game.tick(1);
        }
        assertTrue("no " + what, done.getAsBoolean());
    }
}

/*
 * Drives a new game on the map through key presses and ticks of the shared canvas: walking into
 * walls and objects, opening a chest, saving, starting a battle from an enemy, and ending the game
 * by beating the story enemy. Positions are grid columns and rows. As these tests show, -1 and -2
 * move the player up and down a row, -3 and -4 move left and right a column, and -5 acts on what
 * lies ahead. winTheBattle plays whichever battle is current to its end, so the tests can check
 * what follows it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class MapTest {

    private GameCanvas canvas;

    @Before
    public void setUp() throws Exception {
        canvas = Game.start();
    }

    @Test
    public void newGameWalksIntoWallsAndOpensAChestOnce() throws Exception {
        // Going through Game.toMenu first lets this test run whether or not another test has
        // already left the sound prompt.
        Game.toMenu();
        assertEquals(2, canvas.battleMenu.state);
        // On the menu's first row the confirm key starts a new game at column 4, row 3.
        Game.press(-5);
        assertSame(canvas.mapScene, canvas.current);
        assertEquals(4, Config.player.column);
        assertEquals(3, Config.player.row);
        // Four presses up end at row 1, only two rows above the start, so a wall stops the last
        // two steps.
        Game.walk(-1, 4);
        assertEquals(1, Config.player.row);

        Game.walk(-2, 2);
        Game.walk(-4, 1);
        Item potion = Config.items[0];
        int potions = potion.count;
        int gold = Config.gold;
        Game.press(-5);
        assertTrue(potion.count > potions);
        assertTrue(Config.gold >= gold + 20);
        assertTrue(Config.boxes[0].opened);
        // This press is made before the counts are read, so only the following press, on the chest
        // that is already open, is measured.
        Game.press(-5);
        potions = potion.count;
        gold = Config.gold;
        Game.press(-5);
        assertTrue(Game.showing("D箱子是开着的"));
        assertEquals(potions, potion.count);
        assertEquals(gold, Config.gold);
    }

    @Test
    public void objectsBlockTheWayAndFireActsOnThem() {
        Game.newGame();
        Game.walk(-4, 1);
        // The second step right leaves the player at column 5 but sets canAct, because an object
        // blocks the way and can be acted on.
        Game.walk(-4, 1);
        assertEquals(5, Config.player.column);
        assertTrue(Config.canAct);

        Game.walk(-1, 1);
        Game.walk(-3, 3);
        assertEquals(3, Config.player.column);
        Game.press(-6);
        assertTrue(Config.saveExists[2]);
        assertTrue(Game.showing("存档成功"));
        assertSame(canvas.mapScene, canvas.current);

        Game.press(-5);
        Game.walk(-4, 5);
        assertEquals(7, Config.player.column);
        // Acting at column 7 opens the shop. There -1 wraps to its last row and -5 leaves for the
        // map.
        Game.press(-5);
        assertSame(canvas.itemMenu, canvas.current);
        Game.press(-1);
        Game.press(-5);
        assertSame(canvas.mapScene, canvas.current);
    }

    @Test
    public void anEnemyStartsABattleAfterTheEncounterMark() {
        Game.newGame();
        Game.walk(-4, 1);
        Game.walk(-2, 5);
        assertEquals(7, Config.player.row);
        // Acting on the enemy first plays one encounter effect while the player is not ready.
        // After 20 ticks the effect is gone and the battle screen is current.
        Game.press(-5);
        assertFalse(Config.player.ready);
        assertEquals(1, Config.effects.size());
        Game.tick(20);
        assertTrue(Config.effects.isEmpty());
        assertSame(canvas.mapMenu, canvas.current);
        assertEquals(0, canvas.mapScene.stage.backgroundId);

        winTheBattle();
        assertSame(canvas.mapScene, canvas.current);
        // After the win the way down is open, so one more step reaches row 8.
        Game.walk(-2, 1);
        assertEquals(8, Config.player.row);
    }

    @Test
    public void beatingTheStoryEnemyEndsTheGame() throws Exception {
        Game.newGame();
        // Builds a stream of two ints, 10 and 20, for mapScene.read, so the scene resumes from
        // that state instead of the new game's. One step down and a press then meet the story
        // enemy.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(10);
        out.writeInt(20);
        canvas.mapScene.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        Game.walk(-2, 1);
        Game.press(-5);
        Game.tick(20);
        assertSame(canvas.mapMenu, canvas.current);
        winTheBattle();
        assertSame(canvas.battleMenu, canvas.current);
        // Beating this enemy leads to title state 17 and sets the map phase to 1.
        assertEquals(17, canvas.battleMenu.state);
        assertEquals(1, canvas.mapScene.phase);
    }

    /** Each hero in turn hits a living enemy set to 1 hp, then the two reward pages. */
    private void winTheBattle() {
        BattleScreen battle = canvas.mapMenu;
        for (int kills = 0; kills < 2; kills++) {
            // Waits up to 300 ticks for state 0 before pressing; the bound stops a battle that
            // never reaches it from hanging the test.
            for (int i = 0; i < 300 && battle.state != 0; i++) {
                Game.tick(1);
            }
            // The first two presses lead to a chosen target. Setting that target to 1 hp and dodge
            // rate -1 before the third press is meant to make a single hit kill it, and the loop
            // below then waits for its death.
            Game.press(-5);
            Game.press(-5);
            Fighter enemy = battle.targetUnit;
            enemy.stats.hp = 1;
            enemy.stats.dodgeRate = -1;
            Game.press(-5);
            for (int i = 0; i < 300 && !enemy.dead; i++) {
                Game.tick(1);
            }
        }
        // Once state 13 is reached, the two presses page through the reward pages and end the
        // battle.
        for (int i = 0; i < 300 && battle.state != 13; i++) {
            Game.tick(1);
        }
        Game.press(-5);
        Game.press(-5);
    }

    @Test
    public void starShowsTheTask() {
        Game.newGame();
        Game.press('*');
        assertTrue(Game.showing("当前任务：打败杰斯"));
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        Game.toMenu();
        assertEquals(2, canvas.battleMenu.state);
        Game.press(-5);
        assertSame(canvas.mapScene, canvas.current);
        assertEquals(4, Config.player.column);
        assertEquals(3, Config.player.row);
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
        Game.press(-5);
        assertFalse(Config.player.ready);
        assertEquals(1, Config.effects.size());
        Game.tick(20);
        assertTrue(Config.effects.isEmpty());
        assertSame(canvas.mapMenu, canvas.current);
        assertEquals(0, canvas.mapScene.stage.backgroundId);
    }

    @Test
    public void starShowsTheTask() {
        Game.newGame();
        Game.press('*');
        assertTrue(Game.showing("当前任务：打败杰斯"));
    }
}

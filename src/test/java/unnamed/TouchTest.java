/*
 * Checks that touches on a second GameScreen, attached to the shared canvas, work like keys on the
 * title menu, the map, the shop and a battle. touch presses and releases at the middle of a frame
 * and then runs one tick, so its result can be asserted like a key press.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

/** GameScreen turns touches into the keys each screen reads. */
public class TouchTest {

    private GameCanvas canvas;
    private GameScreen screen;

    @Before
    public void setUp() throws Exception {
        canvas = Game.start();
        screen = new GameScreen();
        screen.setScene(canvas);
    }

    private void touch(Frame rect) {
        // Frames are placed relative to the screen's centre, so half of baseWidth and baseHeight
        // is added, and half the frame's size then aims at its middle. For a frame at x -20 with
        // width 40 and a baseWidth of 240, x is -20 + 120 + 20 = 120.
        int x = rect.x + Config.baseWidth / 2 + rect.width / 2, y = rect.y + Config.baseHeight / 2 + rect.height / 2;
        screen.pointerPressed(x, y);
        screen.pointerReleased(x, y);
        Game.tick(1);
    }

    @Test
    public void menuRowsAndSaveSlots() {
        Game.toMenu();
        GameMenu menu = canvas.battleMenu;
        touch(menu.menuFrames[1]);
        assertEquals(8, menu.state);
        touch(menu.menuFrames[2]);
        assertEquals(2, menu.state);
        menu.state = 9;
        touch(menu.itemFrames[2]);
        assertEquals(2, menu.saveIndex);
        // A message is queued exactly when slot 2 holds no save.
        assertEquals(Config.saveExists[2], Config.messages.isEmpty());
        Game.press(-5);
        menu.state = 2;
        touch(menu.menuFrames[0]);
        assertSame(canvas.mapScene, canvas.current);
    }

    @Test
    public void aTappedArrowIsNotHeldButAHeldKeyWalks() {
        Game.toMenu();
        touch(canvas.battleMenu.menuFrames[2]);
        touch(canvas.battleMenu.menuFrames[1]);
        Game.press(-5);
        // The taps must not leave an arrow held, so 6 ticks after the game starts the player is
        // still at column 4, row 3.
        Game.tick(6);
        assertEquals(4, Config.player.column);
        assertEquals(3, Config.player.row);
        Game.walk(-4, 1);
        assertEquals(5, Config.player.column);
        // A held -3 keeps walking left, three columns in 7 ticks, and the walking stops on
        // release.
        canvas.keyPressed(-3);
        Game.tick(7);
        assertEquals(2, Config.player.column);
        canvas.keyReleased(-3);
        Game.tick(6);
        assertEquals(2, Config.player.column);
    }

    @Test
    public void shopRowsAndDialogButtons() {
        Game.newGame();
        Game.walk(-1, 1);
        Game.walk(-4, 4);
        // A tap in the middle of the screen acts on the shopkeeper and opens the shop.
        screen.pointerPressed(Config.width / 2, Config.height / 2);
        Game.tick(1);
        ShopPanel shop = canvas.itemMenu;
        assertSame(shop, canvas.current);
        touch(shop.labels[0]);
        assertEquals(1, shop.mode);
        touch(shop.labels[1]);
        Game.press(-5);
        assertEquals(3, shop.mode);
        // dialog_labels[3] backs out of the quantity dialog to the buy list.
        touch(shop.dialog_labels[3]);
        assertEquals(1, shop.mode);
    }

    @Test
    public void battleMenuRows() {
        Game.newGame();
        // Builds a battle of its own with the unit ids {0, 1} and {0}, and installs it as mapMenu
        // so that key and touch input reach it.
        BattleScreen battle = new BattleScreen(canvas, false);
        canvas.mapMenu = battle;
        battle.init();
        battle.setupUnits(new int[] {0, 1}, new int[] {0});
        canvas.switchScene(battle, -1, false, false, true);
        Game.press(-5);
        assertEquals(1, battle.state);
        // layoutRects[2] opens battle state 6, and layoutRects[8] returns to state 1.
        touch(battle.layoutRects[2]);
        assertEquals(6, battle.state);
        touch(battle.layoutRects[8]);
        assertEquals(1, battle.state);
    }
}

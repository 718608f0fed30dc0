/*
 * Exercises the title menu, canvas.battleMenu, through its state number. It covers the sound
 * prompt and story at the start, the main menu's wrapping rows and the screens they open, the help
 * pages, the save slots, the game-over screens, and the pause GameScreen applies when hidden. Most
 * tests reach the main menu with Game.toMenu, then press keys and assert the state after each one.
 * The first test must run before any other test moves the shared game off the sound prompt, which
 * is why the class fixes the name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Runs in name order: the first test needs the sound prompt the game starts on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    private GameCanvas canvas;
    private GameMenu menu;

    @Before
    public void setUp() throws Exception {
        canvas = Game.start();
        menu = canvas.battleMenu;
    }

    @Test
    public void aMusicOffThenTheWholeStoryLeadsToTheMenu() {
        // -7 on the prompt turns music off. The 90 ticks of the opening then bring state 1, and
        // 400 more reach the main menu, state 2.
        assertEquals(15, menu.state);
        Game.press(-7);
        assertFalse(Config.musicOn);
        Game.tick(90);
        assertEquals(1, menu.state);
        Game.tick(400);
        assertEquals(2, menu.state);
    }

    @Test
    public void menuWrapsAndItsEntriesOpenTheirScreens() {
        Game.toMenu();
        // The main menu rows are states 2 to 8 in order and wrap at both ends. Up from 2 gives 8,
        // down from 8 gives 2, left from 2 gives 8 again, and three rights from 8 pass through 2
        // and 3 to 4.
        Game.press(-1);
        assertEquals(8, menu.state);
        Game.press(-2);
        assertEquals(2, menu.state);
        Game.press(-3);
        assertEquals(8, menu.state);
        Game.press(-4);
        Game.press(-4);
        Game.press(-4);
        assertEquals(4, menu.state);
        // Confirming row 4 opens state 10, and -7 backs out to the row it came from.
        Game.press(-5);
        assertEquals(10, menu.state);
        Game.press(-7);
        assertEquals(4, menu.state);

        // Row 5 toggles music in place instead of opening a screen.
        Game.press(-2);
        boolean music = Config.musicOn;
        Game.press(-5);
        assertEquals(!music, Config.musicOn);

        Game.press(-2);
        Game.press(-2);
        // Row 7 opens state 12, and after a few ticks -7 returns to row 7.
        Game.press(-5);
        assertEquals(12, menu.state);
        Game.tick(5);
        Game.press(-7);
        assertEquals(7, menu.state);

        Game.press(-2);
        Game.press(-5);
        assertEquals(13, menu.state);
        Game.press(-7);
        assertEquals(8, menu.state);
        // From state 13, -6 leads to state 10, the same screen that row 4 opens.
        Game.press(-5);
        Game.press(-6);
        assertEquals(10, menu.state);
    }

    @Test
    public void helpPagesStopAtBothEnds() {
        Game.toMenu();
        // Setting the state directly puts the menu on row 6 without walking through the rows.
        menu.state = 6;
        Game.press(-5);
        assertEquals(11, menu.state);
        // Up on the first help page stays at page 0, and extra presses down stop at page
        // helpPageCount - 1. Leaving resets the page to 0.
        Game.press(-1);
        assertEquals(0, menu.helpPage);
        for (int i = 0; i < GameMenu.helpPageCount + 2; i++) {
            Game.press(-2);
        }
        assertEquals(GameMenu.helpPageCount - 1, menu.helpPage);
        Game.press(-7);
        assertEquals(6, menu.state);
        assertEquals(0, menu.helpPage);
    }

    @Test
    public void saveSlotsWrapAndAnEmptySlotStays() {
        Game.toMenu();
        // Row 3 opens the slot list, state 9, at slot 0. Up wraps to the last slot and down wraps
        // back.
        menu.state = 3;
        Game.press(-5);
        assertEquals(9, menu.state);
        assertEquals(0, menu.saveIndex);
        Game.press(-1);
        assertEquals(Config.saveSlotCount - 1, menu.saveIndex);
        Game.press(-2);
        assertEquals(0, menu.saveIndex);
        // With slot 0 marked empty, confirming stays in the list and queues a MessageBox. One
        // press closes it, and -7 leaves for row 3.
        Config.saveExists[0] = false;
        Game.press(-5);
        assertEquals(9, menu.state);
        assertTrue(Config.messages.elementAt(0) instanceof MessageBox);
        Game.press(-5);
        Game.press(-7);
        assertEquals(3, menu.state);
    }

    @Test
    public void gameOverScreensReturnToTheMenu() {
        // States 14 and 17 are shown directly, and on either one -6 returns to the main menu.
        canvas.switchScene(menu, 14, false, false, true);
        Game.press(-6);
        assertEquals(2, menu.state);
        canvas.switchScene(menu, 17, false, false, true);
        Game.press(-6);
        assertEquals(2, menu.state);
    }

    @Test
    public void hidingTheScreenPausesUntilAKey() {
        // Counts the keyPressed, pause and resume calls made on a fresh GameScreen that is not the
        // running game's screen.
        final int[] calls = new int[3];
        GameScreen screen = new GameScreen();
        screen.setScene(new GameScene() {
            public void update() {}
            public void paint(Graphics g) {}
            public void keyPressed(int keyCode) { calls[0]++; }
            public void keyReleased(int keyCode) {}
            public void pause() { calls[1]++; }
            public void resume() { calls[2]++; }
        });
        screen.hideNotify();
        screen.showNotify();
        // The pause is expected once paint runs after the hide and show. The first key then only
        // resumes, and only the second key reaches the scene.
        screen.paint(Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics());
        assertEquals(1, calls[1]);
        screen.keyPressed(-5);
        assertEquals(1, calls[2]);
        assertEquals(0, calls[0]);
        screen.keyPressed(-5);
        assertEquals(1, calls[0]);
    }

    @Test
    public void newGameEntryStartsOnTheMap() {
        Game.toMenu();
        Game.press(-5);
        assertSame(canvas.mapScene, canvas.current);
        assertEquals(0, canvas.mapScene.phase);
    }
}

package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import cat.platform.j2me.MainLet;

/**
 * Test helper: starts the game from MainLet in a headless MicroEmulator (record stores in memory),
 * then parks the game loop on an idle scene so a test drives the canvas tick by tick.
 */
final class Game {

    static GameCanvas canvas;
    private static Graphics graphics;

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            // The system class loader puts the MIDlet in the test's own classes, so statics such
            // as GameCanvas.instance are the ones the tests read.
            Headless.main(new String[] {"--usesystemclassloader", "cat.platform.j2me.MainLet"});
            // Waits at most 100 × 50 ms = 5 s for the canvas and a current screen, then goes on
            // regardless.
            for (int i = 0; i < 100 && (GameCanvas.instance == null || Display.getDisplay(MainLet.instance).getCurrent() == null); i++) {
                Thread.sleep(50);
            }
            GameScreen screen = (GameScreen) Display.getDisplay(MainLet.instance).getCurrent();
            screen.setScene(new GameScene() {
                public void update() {}
                public void paint(Graphics g) {}
                public void keyPressed(int keyCode) {}
                public void keyReleased(int keyCode) {}
                public void pause() {}
                public void resume() {}
            });
            // Gives the running loop time to take the idle scene before tests touch the canvas.
            Thread.sleep(200);
            canvas = GameCanvas.instance;
            graphics = Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics();
        }
        return canvas;
    }

    /** One tick of the game loop: update, then paint. */
    static void tick(int times) {
        for (int i = 0; i < times; i++) {
            canvas.update();
            canvas.paint(graphics);
        }
    }

    static void press(int keyCode) {
        // Press and release come before the tick, so one call is one whole keystroke.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        tick(1);
    }

    /** To the main menu: from the sound prompt (music off) through the story, else directly. */
    static void toMenu() {
        if (canvas.current == canvas.battleMenu && canvas.battleMenu.state == 15) {
            press(-7);
            // 90 ticks reach the story, and the second -7 skips it.
            tick(90);
            press(-7);
        } else {
            canvas.switchScene(canvas.battleMenu, 2, true, false, true);
            canvas.battleMenu.loadMenu();
        }
    }

    /** A new game on the map, as the menu's first entry starts it. */
    static void newGame() {
        // Cleared so showing() finds only notices raised in this test.
        Config.messages.removeAllElements();
        canvas.mapScene.reset();
        canvas.mapScene.flush();
        tick(1);
    }

    /** Presses an arrow and waits out the step delay. */
    static void walk(int keyCode, int steps) {
        for (int i = 0; i < steps; i++) {
            press(keyCode);
            tick(3);
        }
    }

    /**
     * Only Notice popups count, matched on exact text.
     */
    static boolean showing(String text) {
        for (int i = 0; i < Config.messages.size(); i++) {
            Object popup = Config.messages.elementAt(i);
            if (popup instanceof Notice && text.equals(((Notice) popup).text)) {
                return true;
            }
        }
        return false;
    }
}

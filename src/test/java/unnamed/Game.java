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
            Headless.main(new String[] {"--usesystemclassloader", "cat.platform.j2me.MainLet"});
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
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        tick(1);
    }

    /** From the sound prompt (music off) to the main menu. */
    static void toMenu() {
        press(-7);
        tick(90);
        press(-7);
    }
}

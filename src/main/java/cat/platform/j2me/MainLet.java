/*
 * Starts the game once: startApp sizes Config from the canvas, loads settings, monsters and then
 * the rest of the data, builds the GameCanvas scene, shows the screen and starts its thread, and
 * quitApp ends the MIDlet.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameScreen;
import unnamed.MonsterLoader;

/**
 * The MIDlet the phone (here MicroEmulator) starts: loads the game data, builds the game and runs
 * its loop on GameScreen's thread.
 */
public final class MainLet extends MIDlet {

    public static MainLet instance;
    private GameScreen screen;

    public MainLet() {
        instance = this;
    }

    protected void startApp() {
        // startApp can run again after a pause, and a built screen means the game is already
        // running.
        if (screen != null) {
            return;
        }
        screen = new GameScreen();
        Config.setScreen(screen.getWidth(), screen.getHeight(), screen.hasPointerEvents());
        GameConfig.loadSettings();
        // Config.loadData fills in these monsters' entries, so they must be loaded first.
        MonsterLoader.loadMonsters();
        Config.loadData();
        screen.setScene(new GameCanvas(screen));
        Display.getDisplay(this).setCurrent(screen);
        new Thread(screen).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}

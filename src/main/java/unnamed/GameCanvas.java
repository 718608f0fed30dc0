package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game as GameScreen runs it: holds the screens, runs the current one, and shows the popups
 * of Config.messages over it.
 */
public final class GameCanvas implements GameScene {

    public static GameCanvas instance;
    public GameMenu battleMenu;
    public ShopPanel itemMenu;
    public BattleScreen mapMenu;
    public World mapScene;
    /** The in-game menu is not part of this program; see ListMenu. */
    public ListMenu listMenu;
    public Drawable current;
    public FontRenderer fontRenderer = new FontRenderer();
    public SaveManager saveManager;
    private ScreenListener screen;
    private MidiPlayer music;

    public GameCanvas(ScreenListener screen) {
        instance = this;
        this.screen = screen;
        saveManager = new SaveManager(this);
        SaveManager.findSaves();
        battleMenu = new GameMenu(this);
        itemMenu = new ShopPanel(this);
        mapScene = new World(this);
        // The game always starts on battleMenu.
        current = battleMenu;
    }

    /**
     * Makes next the current screen. With initNext it is initialised before releaseOld frees the
     * screen it replaces; a state of 0 or more is handed to the front-end menu.
     */
    public void switchScene(Drawable next, int state, boolean releaseOld, boolean initNext, boolean clearKeys) {
        Drawable old = current;
        current = next;
        // A negative state leaves battleMenu's state unchanged.
        if (state >= 0 && next == battleMenu) {
            battleMenu.state = state;
        }
        if (initNext) {
            next.init();
        }
        // The old != next check keeps a screen from releasing itself when it is switched to again.
        if (releaseOld && old != next) {
            old.release();
        }
        if (clearKeys) {
            Config.clearKeys();
        }
    }

    public void update() {
        // Only the first message is handled and painted; the rest wait their turn in order.
        if (!Config.messages.isEmpty()) {
            Popup popup = (Popup) Config.messages.elementAt(0);
            // expired() counts one tick per call, so a modal popup can also time out. Keys are
            // cleared so the key that closed a popup never reaches the scene.
            if (popup.expired() || popup.modal && Config.anyPressed()) {
                Config.messages.removeElementAt(0);
                Config.clearKeys();
            }
            // The scene skips even the tick on which a modal popup is removed, and resumes on the
            // next.
            if (popup.modal) {
                return;
            }
        }
        current.update();
    }

    public void paint(Graphics g) {
        // Set again after current.paint, since that may change the clip and the popup must draw
        // anywhere on screen.
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        current.paint(g);
        g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
        if (!Config.messages.isEmpty()) {
            ((Popup) Config.messages.elementAt(0)).paint(g);
        }
    }

    public void keyPressed(int keyCode) {
        Config.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        Config.keyReleased(keyCode);
    }

    public void pause() {
        if (music != null) {
            music.stop();
        }
    }

    /**
     * Only restarts the music when musicOn is set; pause stops it either way.
     */
    public void resume() {
        if (Config.musicOn) {
            startMusic();
        }
    }

    /** Plays the title tune, "/title.mid", looping. */
    public void startMusic() {
        // Created once and reused by every later start.
        if (music == null) {
            music = new MidiPlayer("title");
        }
        music.start();
    }

    public void stopMusic() {
        if (music != null) {
            music.stop();
        }
    }

    /** Ends the game loop, which then destroys the MIDlet. */
    public void quit() {
        stopMusic();
        screen.stop();
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message the canvas shows over the scene until its time runs out. While a modal one shows the
 * scene waits, and any key closes it.
 */
public abstract class Popup {

    public boolean modal;
    private int ticks;

    /** Milliseconds, counted in ticks of the game loop. */
    public void setDuration(int millis) {
        // Integer division: 1500 ms at a 50 ms frameTime gives 30 ticks, and anything under one
        // frame gives 0. A frameTime of 0 throws.
        ticks = millis / GameConfig.frameTime;
    }

    /** Counts one tick; true once the time has run out. */
    public boolean expired() {
        // With n ticks, the first n calls give false; with 0 ticks, the first call already gives
        // true.
        return --ticks < 0;
    }

    public abstract void paint(Graphics g);
}

/*
 * Turns a chest's reward lists into the lines of a popup drawn with Notice's box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lists what a chest gave: one "name x amount" line each.
 */
public final class RewardNotice extends Popup {

    private String[] lines;

    public RewardNotice(Vector names, Vector amounts, int duration, boolean modal) {
        lines = new String[names.size()];
        for (int i = 0; i < lines.length; i++) {
            // names and amounts are paired by index, so amounts needs at least as many elements as
            // names.
            lines[i] = names.elementAt(i) + " x" + amounts.elementAt(i);
        }
        this.modal = modal;
        setDuration(duration);
    }

    public void paint(Graphics g) {
        Notice.paintBox(g, lines);
    }
}

/*
 * Queues a centred one-line message on Config.messages and draws it, and gives RewardNotice the
 * shared box painter, which sizes a box to its widest line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line message in a box at the centre of the screen.
 */
public final class Notice extends Popup {

    final String text;

    public Notice(String text, int duration, boolean modal) {
        this.text = text;
        this.modal = modal;
        setDuration(duration);
    }

    /**
     * Shows for 1500 ms, which Popup turns into game loop ticks.
     */
    public static void showMessage(String text, boolean modal) {
        Config.messages.addElement(new Notice(text, 1500, modal));
    }

    public void paint(Graphics g) {
        String[] lines = {text};
        paintBox(g, lines);
    }

    static void paintBox(Graphics g, String[] lines) {
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, Config.font.stringWidth(lines[i]));
        }
        // Ten pixels of padding on each side and five above and below; a widest line of 100 px and
        // two lines of height 16 give a 120 by 42 box at 60,139 on a 240 by 320 screen.
        w += 20;
        int h = lines.length * Config.lineHeight + 10;
        int x = (Config.screenWidth - w) / 2;
        int y = (Config.screenHeight - h) / 2;
        g.setColor(8046847);
        g.fillRoundRect(x, y, w, h, 5, 5);
        g.setColor(1148086);
        g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
        g.setColor(0xffffff);
        g.setFont(Config.font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], Config.screenWidth / 2, y + 5 + i * Config.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }
}

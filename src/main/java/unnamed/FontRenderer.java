package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Labels for buttons and menus: white text with a dark shadow, in cells of equal width.
 */
public final class FontRenderer {

    public int charWidth() {
        return Config.charWidth;
    }

    public int lineHeight() {
        return Config.fontHeight;
    }

    /**
     * Leaves the font set and the colour white on g.
     */
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(Config.font);
        g.setColor(0x000000);
        // The shadow is drawn first, one pixel right and down, so the white text lies over it.
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws strings, numbers from a digit strip image, and parts of images.
 */
public final class TextPainter {

    public static void draw(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(Config.font);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws digits from a strip of glyphCount equal glyphs, "0" to "9" first. With leftToRight the
     * number starts at x, otherwise it ends at x. Glyphs outside the screen are skipped.
     */
    public static void drawNumber(Graphics g, Image strip, int glyphCount, String digits, int x, int y, boolean leftToRight, int screenWidth, int screenHeight) {
        // Glyph width: a 100-pixel strip of 10 glyphs gives 10 pixels each.
        int w = strip.getWidth() / glyphCount;
        int h = strip.getHeight();
        // Right-aligned: three 10-pixel digits ending at x = 50 start at 20.
        int left = leftToRight ? x : x - w * digits.length();
        for (int i = 0; i < digits.length(); i++) {
            // Characters without a glyph in the strip, such as '-', are not drawn but still take a
            // slot.
            int glyph = digits.charAt(i) - '0';
            int gx = left + i * w;
            if (glyph >= 0 && glyph < glyphCount && gx + w > 0 && gx < screenWidth && y + h > 0 && y < screenHeight) {
                drawImageRegion(g, strip, gx, y, glyph * w, 0, w, h);
            }
        }
    }

    public static void drawImageRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int w, int h) {
        g.drawRegion(image, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}

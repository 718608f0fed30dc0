package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One frame of a sprite sheet: the boxes its picture is made of and its layout rects, both
 * relative to the point it is drawn at.
 */
public final class SpriteFrame {

    int[] boxes = new int[0];
    Frame[] rects = new Frame[0];

    public Frame[] getRects() {
        return rects;
    }

    /** Each box is x, y, width, height, colour and 1 for filled or 0 for an outline. */
    public void draw(Graphics g, int x, int y) {
        // i + 5 < length stops at the last full six-value box; a trailing partial box is ignored.
        for (int i = 0; i + 5 < boxes.length; i += 6) {
            g.setColor(boxes[i + 4]);
            if (boxes[i + 5] != 0) {
                g.fillRect(x + boxes[i], y + boxes[i + 1], boxes[i + 2], boxes[i + 3]);
            } else {
                // The minus one keeps an outline the same size as a filled box, since drawRect
                // covers width + 1 pixels.
                g.drawRect(x + boxes[i], y + boxes[i + 1], boxes[i + 2] - 1, boxes[i + 3] - 1);
            }
        }
    }
}

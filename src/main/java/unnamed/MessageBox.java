package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox extends Popup {
    private String[] lines;
    /**
     * Box width is three quarters of the screen width.
     */
    private int width = (Globals.screenWidth >> 2) * 3;

    public MessageBox(String message, int x, boolean persistent) {
        setDuration(10000);
        modal = true;
        // Wraps text 20 pixels narrower than the box; x and persistent are unused.
        this.lines = StringUtil.wrapText(Globals.font, message, width - 20);
    }

    public final void paint(Graphics g) {
        int height = this.lines.length;
        // Empty text still reserves one line of height.
        if (height == 0) {
            height++;
        }

        // Box height is the text lines plus three for padding and the prompt, centred vertically;
        // e.g. 2 lines at lineHeight 20 give a 100-pixel box.
        int top = Globals.screenHeight - (height + 3) * Globals.lineHeight >> 1;
        int left = Globals.screenWidth >> 3;
        int boxHeight = (height + 3) * Globals.lineHeight;
        int confirmY = (top + boxHeight) - (Globals.lineHeight >> 1);

        g.setColor(8046847);
        g.fillRoundRect(left, top, width, boxHeight, 5, 5);
        g.setColor(1148086);
        g.fillRoundRect(left + 2, top + 2, width - 4, boxHeight - 4, 5, 5);
        g.setColor(-413912);

        // Text starts half a line below the top edge.
        int y = top + (Globals.lineHeight >> 1);
        for (int i = 0; i < this.lines.length; i++) {
            g.drawString(this.lines[i], Globals.screenWidth >> 1, y, 17);
            y += Globals.lineHeight;
        }

        g.setColor(-65536);
        TextPainter.drawText(g, "按5键确认", Globals.screenWidth >> 1, confirmY, 65);
    }
}

/*
 * A modal popup that word-wraps a message to fit a box three quarters of the screen wide, then
 * paints the box centred on screen with the text and a confirm prompt beneath it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox extends Popup {
    private String[] lines;
    private int width = (Config.screenWidth >> 2) * 3;

    public MessageBox(String message, int x, boolean persistent) {
        setDuration(10000);
        modal = true;
        this.lines = StringUtil.wrapText(Config.font, message, width - 20);
    }

    public final void paint(Graphics g) {
        int height = this.lines.length;
        if (height == 0) {
            height++;
        }

        // Subtraction binds tighter than the shift, so the box, one line per text line plus three
        // spare lines, is centred vertically; screen height 320, line height 20 and two lines give
        // top 110, box height 100 and the prompt at 200.
        int top = Config.screenHeight - (height + 3) * Config.lineHeight >> 1;
        int left = Config.screenWidth >> 3;
        int boxHeight = (height + 3) * Config.lineHeight;
        int confirmY = (top + boxHeight) - (Config.lineHeight >> 1);

        g.setColor(8046847);
        g.fillRoundRect(left, top, width, boxHeight, 5, 5);
        g.setColor(1148086);
        g.fillRoundRect(left + 2, top + 2, width - 4, boxHeight - 4, 5, 5);
        g.setColor(-413912);

        int y = top + (Config.lineHeight >> 1);
        for (int i = 0; i < this.lines.length; i++) {
            g.drawString(this.lines[i], Config.screenWidth >> 1, y, 17);
            y += Config.lineHeight;
        }

        g.setColor(-65536);
        TextPainter.draw(g, "按5键确认", Config.screenWidth >> 1, confirmY, 65);
    }
}

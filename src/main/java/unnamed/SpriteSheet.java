package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite sheet read from a text resource (see the README): numbered frames, and actions that
 * step through frames one tick at a time. setAction both picks an action and plays it one tick.
 */
public final class SpriteSheet {

    private SpriteFrame[] frames;
    private int[][] actions;
    private int action = -1;
    private int step;
    private int loops;
    private boolean finished;
    private int offsetX;
    private int offsetY;
    /** The action update() plays, looping. */
    public int frameIndex;

    public SpriteSheet(String path) {
        Vector frameList = new Vector();
        Vector actionList = new Vector();
        try {
            String[] lines = StringUtil.readLines(path, "\n");
            Vector boxes = new Vector();
            Vector rects = new Vector();
            boolean inFrame = false;
            // Runs one past the last line with a made-up "F" line, so the last frame is stored
            // too.
            for (int i = 0; i <= lines.length; i++) {
                String[] cells = i < lines.length ? StringUtil.split(lines[i].trim(), " ") : new String[] {"F"};
                if (cells[0].equals("F")) {
                    // Boxes and rects read before the first F line are dropped, not stored as a
                    // frame.
                    if (inFrame) {
                        SpriteFrame frame = new SpriteFrame();
                        frame.boxes = new int[boxes.size()];
                        for (int j = 0; j < frame.boxes.length; j++) {
                            frame.boxes[j] = ((Integer) boxes.elementAt(j)).intValue();
                        }
                        frame.rects = new Frame[rects.size()];
                        rects.copyInto(frame.rects);
                        frameList.addElement(frame);
                    }
                    boxes.removeAllElements();
                    rects.removeAllElements();
                    inFrame = true;
                } else if (cells[0].equals("B") || cells[0].equals("O")) {
                    for (int j = 1; j <= 4; j++) {
                        boxes.addElement(new Integer(Integer.parseInt(cells[j])));
                    }
                    // The colour cell is hex, e.g. ff0000; the sixth value is 1 for B (filled) and
                    // 0 for O (outline).
                    boxes.addElement(new Integer(Integer.parseInt(cells[5], 16)));
                    boxes.addElement(new Integer(cells[0].equals("B") ? 1 : 0));
                } else if (cells[0].equals("R")) {
                    Frame rect = new Frame();
                    rect.x = Integer.parseInt(cells[1]);
                    rect.y = Integer.parseInt(cells[2]);
                    rect.width = Integer.parseInt(cells[3]);
                    rect.height = Integer.parseInt(cells[4]);
                    rects.addElement(rect);
                } else if (cells[0].equals("A")) {
                    // An action lists frame indices, one per tick; they are not checked against
                    // the frame count.
                    int[] steps = new int[cells.length - 1];
                    for (int j = 0; j < steps.length; j++) {
                        steps[j] = Integer.parseInt(cells[j + 1]);
                    }
                    actionList.addElement(steps);
                }
            }
        } catch (IOException e) {
            // If the resource cannot be opened, the sheet has no frames and no actions.
            e.printStackTrace();
        }
        frames = new SpriteFrame[frameList.size()];
        frameList.copyInto(frames);
        actions = new int[actionList.size()][];
        actionList.copyInto(actions);
    }

    public SpriteFrame getFrame(int n) {
        return frames[n];
    }

    /**
     * Starts action n when another action (or a finished one) is showing, else plays one more
     * tick of it. loops is how many times it plays before isFinished(), or -1 for ever.
     */
    public void setAction(int n, int loops) {
        // The first call only starts the action at step 0; later calls with the same n advance it.
        if (n != action || finished) {
            action = n;
            step = 0;
            this.loops = loops;
            finished = false;
            return;
        }
        step++;
        if (step >= actions[action].length) {
            // With loops 2 and a 3-step action, the steps go 0,1,2,0,1,2 and then stay on the
            // last, finished. A loops value of 0 or -1 never finishes.
            if (this.loops > 0 && --this.loops == 0) {
                step = actions[action].length - 1;
                finished = true;
            } else {
                step = 0;
            }
        }
    }

    /** One tick of the action in frameIndex, looping. */
    public void update() {
        setAction(frameIndex, -1);
    }

    public boolean isFinished() {
        return finished;
    }

    public void reset() {
        action = -1;
        finished = false;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** The frame showing now. */
    public int frameIndex() {
        // Frame 0 shows before any action is set and after reset().
        return action < 0 ? 0 : actions[action][step];
    }

    /** The frame in the middle of action n, where a blow lands. */
    public int frameOf(int n) {
        // A 5-step action gives step 2; a 4-step action also gives step 2.
        return actions[n][actions[n].length / 2];
    }

    public int endFrameOf(int n) {
        return actions[n][actions[n].length - 1];
    }

    public void draw(Graphics g, int x, int y) {
        frames[frameIndex()].draw(g, x + offsetX, y + offsetY);
    }

    public void release() {
        frames = null;
        actions = null;
    }
}

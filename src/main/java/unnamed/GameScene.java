package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What GameScreen runs: one tick of logic, painting, keys, and pausing while hidden.
 */
public interface GameScene {

    void update();

    void paint(Graphics g);

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void pause();

    void resume();
}

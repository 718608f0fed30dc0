/*
 * Extends Loadable with init, update, paint and release hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable extends Loadable {

    void init();

    void update();

    void paint(Graphics g);

    void release();
}

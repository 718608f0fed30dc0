/*
 * Checks the first screen: the game opens on the title menu's sound prompt, state 15, where -6
 * keeps music on and moves to state 0. After 90 ticks state 1 follows, and -7 skips to the main
 * menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsOnTheSoundPromptAndAKeyMovesOn() throws Exception {
        GameCanvas canvas = Game.start();
        assertSame(canvas.battleMenu, canvas.current);
        assertEquals(15, canvas.battleMenu.state);
        Game.press(-6);
        assertEquals(0, canvas.battleMenu.state);
        assertEquals(true, Config.musicOn);
        Game.tick(90);
        assertEquals(1, canvas.battleMenu.state);
        Game.press(-7);
        assertEquals(2, canvas.battleMenu.state);
    }
}

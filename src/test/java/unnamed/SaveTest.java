/*
 * Checks SaveManager's record-store saves. A save made at the map's save point, then loaded from
 * the title menu's slot list, brings back gold, items, hero stats, equipment, opened boxes and the
 * player's position. Two slots keep different saves, and a write that fails leaves its slot marked
 * unused. Every test starts from a new game on the shared canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTest {

    private GameCanvas canvas;

    @Before
    public void setUp() throws Exception {
        canvas = Game.start();
        Game.newGame();
    }

    @Test
    public void theSavePointSavesAndLoadingBringsTheGameBack() {
        // One step right faces the chest beside the start, and acting opens it, so the save holds
        // an opened box. The player then walks to the save point, and a hero and an equipment slot
        // are changed before saving.
        Game.walk(-4, 1);
        Game.press(-5);
        Game.press(-5);
        Game.walk(-1, 1);
        Game.walk(-3, 3);
        Config.heroes[1].level = 3;
        Config.heroes[1].hp = 77;
        Config.equipment[0][1] = Config.items[4];
        Game.press(-5);
        assertTrue(Game.showing("存档成功"));
        Game.press(-5);
        int gold = Config.gold;
        int potions = Config.items[0].count;

        // Wipes the state the save should restore, so each assertion after loading proves the
        // value came from slot 2.
        Game.newGame();
        Config.gold = 1;
        Config.items[0].count = 0;
        Config.heroes[1].level = 1;
        Config.equipment[0][1] = null;
        Game.walk(-2, 3);
        assertFalse(Config.boxes[0].opened);

        // Puts the title menu on its slot list at slot 2 and shows it, so the confirm loads that
        // save.
        canvas.battleMenu.state = 9;
        canvas.battleMenu.saveIndex = 2;
        canvas.switchScene(canvas.battleMenu, -1, false, false, true);
        Game.press(-5);
        assertSame(canvas.mapScene, canvas.current);
        assertEquals(gold, Config.gold);
        assertEquals(potions, Config.items[0].count);
        assertEquals(3, Config.heroes[1].level);
        assertEquals(77, Config.heroes[1].hp);
        assertSame(Config.items[4], Config.equipment[0][1]);
        // An equipment slot that was empty at save time stays null after loading.
        assertEquals(null, Config.equipment[1][0]);
        assertTrue(Config.boxes[0].opened);
        assertEquals(3, Config.player.column);
        assertEquals(2, Config.player.row);
    }

    @Test
    public void eachSlotKeepsItsOwnSave() {
        Config.gold = 111;
        SaveManager.save(canvas, 0);
        Config.gold = 222;
        SaveManager.save(canvas, 1);
        // Clears the in-memory flags and one title, so that only findSaves, reading the stores,
        // can set them again.
        Config.saveExists[0] = Config.saveExists[1] = false;
        Config.saveTitles[0] = "";
        SaveManager.findSaves();
        assertTrue(Config.saveExists[0] && Config.saveExists[1]);
        assertTrue(Config.saveTitles[0].endsWith("."));
        SaveManager.load(canvas, 0);
        assertEquals(111, Config.gold);
        SaveManager.load(canvas, 1);
        assertEquals(222, Config.gold);
    }

    @Test
    public void aFailedWriteLeavesTheSlotUnusedAndClosesTheStore() throws Exception {
        // Leaves store save1 holding only record 2, with record 1 deleted; with that layout the
        // save to slot 1 is expected to fail. The store is deleted at the end so that it does not
        // carry over to other tests.
        RecordStore store = RecordStore.openRecordStore("save1", true);
        store.addRecord(new byte[1], 0, 1);
        store.addRecord(new byte[1], 0, 1);
        store.deleteRecord(1);
        store.closeRecordStore();
        Config.saveExists[1] = false;
        SaveManager.save(canvas, 1);
        assertFalse(Config.saveExists[1]);
        RecordStore.deleteRecordStore("save1");
    }
}

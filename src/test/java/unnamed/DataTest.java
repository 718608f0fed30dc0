/*
 * Checks that Game.start loads the shipped data files into the static tables of Config,
 * ConsumableData and MonsterLoader. It also checks that ConfigParser splits a comma-separated
 * table into rows of space-separated fields, and that the settings override GameConfig's defaults.
 * Game.start boots the game only while no canvas exists, so every test shares the tables it
 * filled.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class DataTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
    }

    @Test
    public void theShippedFilesFillTheTables() {
        assertEquals(3, ConsumableData.entries.length);
        assertEquals(6, Config.items.length);
        assertTrue(Config.items[2] instanceof Goods);
        assertTrue(Config.items[3] instanceof Equipment);
        assertEquals("红药", Config.items[0].name);
        assertEquals(20, Config.items[0].price);
        assertEquals(50, Config.items[0].amount);

        assertEquals(2, Config.skillLists.length);
        Skill first = (Skill) Config.skillLists[0].elementAt(0);
        Skill rage = (Skill) Config.skillLists[0].elementAt(3);
        assertEquals(0, first.kind);
        assertEquals(10, first.mpCost);
        assertEquals(1, rage.kind);
        assertEquals(100, rage.rageCost);

        MonsterInfo boss = MonsterLoader.monsters[3];
        assertEquals("杰斯", boss.name);
        assertEquals(1, boss.kind);
        assertEquals(5, boss.level);
        assertEquals(200, boss.money);
        assertEquals("/E02", boss.description);
        assertEquals("0 红药 50 1 2", MonsterLoader.monsters[0].dropTable);

        assertEquals(3, Config.boxes.length);
        assertEquals(6, Config.boxes[0].column);
        // reset builds the new-game state, so hero 0 and the item counts are only checked after
        // it, and gold must start at startGold.
        Config.reset();
        assertEquals("猫兮", Config.heroes[0].name);
        assertEquals(120, Config.heroes[0].hp);
        assertEquals(3, Config.items[0].count);
        assertEquals(Config.startGold, Config.gold);
    }

    @Test
    public void configParserRows() {
        // A bare name still yields a full five-field row, with "0" in the other four fields.
        assertArrayEquals(new String[] {"0", "无", "0", "0", "0"}, ConfigParser.parseTable("无")[0]);
        String[][] rows = ConfigParser.parseTable("0 营养剂 10 1 2,0 火把 5 1 1,0 无 0 0 0");
        assertEquals(3, rows.length);
        // parseInts turns the name field into an index, 2 for the first row, and gives -1 for the
        // names in the other two rows.
        assertArrayEquals(new int[] {0, 2, 10, 1, 2}, ConfigParser.parseInts(rows[0]));
        assertEquals(-1, ConfigParser.parseInts(rows[1])[1]);
        assertEquals(-1, ConfigParser.parseInts(rows[2])[1]);
    }

    @Test
    public void settingsOverrideTheDefaults() {
        assertEquals("map1", GameConfig.mapName);
        assertTrue(GameConfig.usePng);
        assertEquals(false, GameConfig.debug);
    }
}

package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Global state shared by every screen: the screen and font sizes, the keys pressed since the last
 * tick, the game data read from "/setting.ini" and the state of the game being played.
 */
public final class Config {

    // Screen sizes under the names the screens use; set from the canvas at start.
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int canvasWidth = 240;
    public static int canvasHeight = 320;
    public static int baseWidth = 240;
    public static int baseHeight = 320;
    public static int width = 240;
    public static int height = 320;

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int fontHeight = font.getHeight();
    public static int lineHeight = fontHeight;
    /**
     * Measured on one fixed character; unit and the FontRenderer cell width both follow from it.
     */
    public static int charWidth = font.charWidth('\u4e2d');
    // Touch areas: a soft key is two units wide, the soft key strip two margins high.
    public static int unit = charWidth;
    public static int margin = fontHeight;

    public static boolean touchEnabled;
    public static boolean canAct;
    public static boolean musicOn;

    /**
     * Bit flags, so several keys can be recorded in one tick; OTHER lets an unmapped key still
     * count for anyPressed.
     */
    private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, LEFT_SOFT = 32, RIGHT_SOFT = 64, STAR = 128, OTHER = 256;
    /**
     * Kept until clearKeys even after release, so a tap shorter than a tick is still seen once.
     */
    private static int pressed;
    /**
     * Cleared per key on release, so it shows what is down right now.
     */
    private static int held;

    // Game data: the item table (consumables first, then equipment), the heroes' rows and skills.
    public static Item[] items = new Item[0];
    public static String[][] heroRows = new String[0][];
    public static Vector[] skillLists = new Vector[0];
    public static Chest[] boxes = new Chest[0];
    public static final int startGold = 100;

    // The game being played.
    public static UnitStats[] heroes = new UnitStats[0];
    public static Item[][] equipment = new Item[0][];
    /**
     * Sized to SaveKeys.keys.length; save and read move exactly this many ints with no count.
     */
    public static int[] variables = new int[SaveKeys.keys.length];
    public static int[] missions = new int[4];
    public static int gold;
    public static World.Player player = new World.Player();
    public static Vector effects = new Vector();
    public static Vector messages = new Vector();

    public static final int saveSlotCount = 3;
    public static final String saveNamePrefix = "save";
    public static boolean[] saveExists = new boolean[saveSlotCount];
    /**
     * Each per-slot array must have saveSlotCount entries, since save and findSaves index them by
     * slot.
     */
    public static String[] saveTitles = {"\u7a7a\u5b58\u6863", "\u7a7a\u5b58\u6863", "\u7a7a\u5b58\u6863"};
    public static String[] saveDates = {"", "", ""};

    public static void setScreen(int w, int h, boolean touch) {
        // All the size aliases always get the same values.
        screenWidth = canvasWidth = baseWidth = width = w;
        screenHeight = canvasHeight = baseHeight = height = h;
        touchEnabled = touch;
    }

    public static void keyPressed(int keyCode) {
        int key = keyOf(keyCode);
        pressed |= key;
        held |= key;
    }

    public static void keyReleased(int keyCode) {
        held &= ~keyOf(keyCode);
    }

    /**
     * Game keys match either their negative codes or the keypad digits 2, 8, 4, 6 and 5; the soft
     * keys match only -6 and -7.
     */
    private static int keyOf(int keyCode) {
        switch (keyCode) {
            case -1: case '2': return UP;
            case -2: case '8': return DOWN;
            case -3: case '4': return LEFT;
            case -4: case '6': return RIGHT;
            case -5: case '5': return FIRE;
            case -6: return LEFT_SOFT;
            case -7: return RIGHT_SOFT;
            case '*': return STAR;
            // An unmapped key still sets a bit, so it can close a modal popup.
            default: return OTHER;
        }
    }

    public static boolean isUp() { return (pressed & UP) != 0; }

    public static boolean isDown() { return (pressed & DOWN) != 0; }

    public static boolean isLeft() { return (pressed & LEFT) != 0; }

    public static boolean isRight() { return (pressed & RIGHT) != 0; }

    public static boolean isPrev() { return (pressed & (UP | LEFT)) != 0; }

    public static boolean isNext() { return (pressed & (DOWN | RIGHT)) != 0; }

    public static boolean selectPressed() { return (pressed & FIRE) != 0; }

    public static boolean confirmPressed() { return (pressed & LEFT_SOFT) != 0; }

    public static boolean isConfirm() { return (pressed & (FIRE | LEFT_SOFT)) != 0; }

    public static boolean backPressed() { return (pressed & RIGHT_SOFT) != 0; }

    public static boolean starPressed() { return (pressed & STAR) != 0; }

    public static boolean anyPressed() { return pressed != 0; }

    /** The arrow held down now: 0 up, 1 down, 2 left, 3 right, or -1. */
    public static int heldDirection() {
        // pressed is included so a tap already released before this tick still gives one step.
        // When several arrows are down, up wins over down, down over left, and left over right.
        int keys = held | pressed;
        return (keys & UP) != 0 ? 0 : (keys & DOWN) != 0 ? 1 : (keys & LEFT) != 0 ? 2 : (keys & RIGHT) != 0 ? 3 : -1;
    }

    public static void clearKeys() {
        // held is kept, so an arrow still down after a scene switch keeps its direction.
        pressed = 0;
    }

    /** Called when the canvas is hidden: keys held then are never released to it. */
    public static void releaseResources() {
        pressed = 0;
        held = 0;
        System.gc();
    }

    /** Gives control back to the map once a chest, the save point or another map action is done. */
    public static void resumeGame() {
        GameCanvas.instance.switchScene(GameCanvas.instance.mapScene, -1, false, false, true);
    }

    /**
     * Reads the "item", "hero", "magic", "monster" and "box" lines of "/setting.ini", which
     * GameConfig.loadSettings leaves alone. Must run after MonsterLoader.loadMonsters().
     */
    public static void loadData() {
        Vector consumables = new Vector();
        Vector gear = new Vector();
        Vector heroLines = new Vector();
        Vector magic = new Vector();
        Vector monsters = new Vector();
        Vector chests = new Vector();
        try {
            String[] lines = StringUtil.readLines("/setting.ini", "\r\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                // The prefixes are tested in this order, and each substring drops its prefix, for
                // example 7 characters for "item 0 ".
                if (line.startsWith("item 0 ")) consumables.addElement(line.substring(7));
                else if (line.startsWith("item 1 ")) gear.addElement(line.substring(7));
                else if (line.startsWith("hero ")) heroLines.addElement(StringUtil.split(line, " "));
                else if (line.startsWith("magic ")) magic.addElement(line.substring(6));
                else if (line.startsWith("monster ")) monsters.addElement(line.substring(8));
                else if (line.startsWith("box ")) chests.addElement(line.substring(4));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the tables keep their earlier contents, empty at start, and
            // nothing is parsed.
            return;
        }
        // Item rows are "name price amount startCount description".
        ConsumableData.entries = ConfigParser.parseTable(join(consumables));
        EquipmentData.entries = ConfigParser.parseTable(join(gear));
        // Consumables come first: with 3 consumable rows and 2 equipment rows, items 0 to 2 are
        // Goods and 3 to 4 are Equipment.
        items = new Item[ConsumableData.entries.length + EquipmentData.entries.length];
        for (int i = 0; i < items.length; i++) {
            boolean consumable = i < ConsumableData.entries.length;
            String[] row = consumable ? ConsumableData.entries[i] : EquipmentData.entries[i - ConsumableData.entries.length];
            items[i] = consumable ? (Item) new Goods() : new Equipment();
            // Cell 3, the start count, is not read here; reset reads it. rest keeps spaces inside
            // the description.
            items[i].set(row[0], Integer.parseInt(row[1]), Integer.parseInt(row[2]), rest(row, 4));
        }
        heroRows = new String[heroLines.size()][];
        heroLines.copyInto(heroRows);
        // Skill rows are "hero name mpCost power description"; an mpCost of 0 makes a rage skill.
        skillLists = new Vector[heroRows.length];
        for (int i = 0; i < skillLists.length; i++) {
            skillLists[i] = new Vector();
        }
        String[][] rows = ConfigParser.parseTable(join(magic));
        for (int i = 0; i < rows.length; i++) {
            SkillRecord record = new SkillRecord();
            record.name = rows[i][1];
            record.mpCost = Integer.parseInt(rows[i][2]);
            record.power = Integer.parseInt(rows[i][3]);
            record.description = rest(rows[i], 4);
            skillLists[Integer.parseInt(rows[i][0])].addElement(new Skill(record));
        }
        // Monster lines are "index sprite dropTable"; the drop table is a ConfigParser table.
        for (int i = 0; i < monsters.size(); i++) {
            String[] parts = StringUtil.split((String) monsters.elementAt(i), " ");
            // The index must exist in MonsterLoader.monsters, which is filled before this runs.
            MonsterInfo monster = MonsterLoader.monsters[Integer.parseInt(parts[0])];
            monster.description = parts[1];
            monster.dropTable = rest(parts, 2);
        }
        // Box lines are "name column row minGold maxGold itemTable".
        boxes = new Chest[chests.size()];
        for (int i = 0; i < boxes.length; i++) {
            String[] parts = StringUtil.split((String) chests.elementAt(i), " ");
            // Building an Event also overwrites the static Event.databaseName with the box name.
            Event data = new Event(parts[0]);
            data.column = Integer.parseInt(parts[1]);
            data.row = Integer.parseInt(parts[2]);
            data.minGold = Integer.parseInt(parts[3]);
            data.maxGold = Integer.parseInt(parts[4]);
            data.itemTable = rest(parts, 5);
            boxes[i] = new Chest();
            boxes[i].load(data);
        }
    }

    private static String join(Vector lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append(i > 0 ? "," : "").append(lines.elementAt(i));
        }
        return text.toString();
    }

    /**
     * Joins cells from index from onward with single spaces; when from is at or past the end, it
     * gives "".
     */
    private static String rest(String[] cells, int from) {
        StringBuffer text = new StringBuffer();
        for (int i = from; i < cells.length; i++) {
            text.append(i > from ? " " : "").append(cells[i]);
        }
        return text.toString();
    }

    /** Builds a new game's state from the loaded data. */
    public static void reset() {
        // Only meaningful after loadData, since start counts come from cell 3 of the loaded rows.
        gold = startGold;
        for (int i = 0; i < items.length; i++) {
            items[i].count = i < ConsumableData.entries.length ? Integer.parseInt(ConsumableData.entries[i][3]) : Integer.parseInt(EquipmentData.entries[i - ConsumableData.entries.length][3]);
        }
        heroes = new UnitStats[heroRows.length];
        // Two equipment slots per hero, all empty at the start.
        equipment = new Item[heroRows.length][2];
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = new UnitStats();
            heroes[i].init(i, heroRows[i][2], true);
        }
        // New arrays of the same length keep the fixed-length save sections matching.
        variables = new int[variables.length];
        missions = new int[missions.length];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setOpened(false);
        }
        effects.removeAllElements();
        messages.removeAllElements();
    }
}

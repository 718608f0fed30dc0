/*
 * Holds a reward container on the map whose contents are read from an Event and rolled only when
 * it is opened. load turns the item table into Drop entries and keeps the gold range. open rolls
 * each entry and the gold, adds the winnings to Config.items and Config.gold, queues one reward
 * notice, marks the chest opened and resumes the game. A chest that is already open only shows a
 * notice. The frame set by setOpened picks the closed or open picture.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Chest extends GameObject {

    public boolean opened;
    public String chestName;
    private byte chestKind;
    private static String[] chestNames = {"宝箱", "宝箱", "宝箱"};
    public int column;
    public int row;
    public boolean collected;
    private Drop[] items;
    private int minGold;
    private int maxGold;
    /**
     * Declared before the static block, so it is already set when that block loads the sprite
     * shared by every chest.
     */
    private static String imagePath = new StringBuffer().append("/").append(GameConfig.boxSpr).toString();
    private static SpriteSheet sprite;
    private int frame;

    public Chest() {
        super(-2, null, null, null);
        displayName = chestNames[0];
    }

    public final void load(Event data) {
        chestName = data.name;
        chestKind = 0;
        column = data.column;
        row = data.row;
        collected = false;
        // Each table row becomes one Drop; cell 0 of a row is not read.
        String[][] rows = ConfigParser.parseTable(data.itemTable);
        items = new Drop[rows.length];
        for (int i = 0; i < rows.length; i++) {
            Drop item = new Drop();
            String[] cells = rows[i];
            int[] values = ConfigParser.parseInts(cells);
            item.itemId = values[1];
            item.chance = values[2];
            item.minCount = values[3];
            item.maxCount = values[4];
            items[i] = item;
        }
        minGold = data.minGold;
        maxGold = data.maxGold;
    }

    public final void update(World world) {
    }

    public final void setOpened(boolean opened) {
        this.opened = opened;
        if (opened) {
            frame = 1;
        } else {
            frame = 0;
        }
    }

    public final void open() {
        if (opened) {
            Config.messages.addElement(new Notice("D箱子是开着的", 1500, true));
            Config.resumeGame();
            return;
        }
        // names and amounts stay parallel: a drop adds to both only when its chance check passes,
        // so index i in one list matches index i in the other.
        Vector names = new Vector();
        Vector amounts = new Vector();
        for (int i = 0; i < items.length; i++) {
            Drop item = items[i];
            String name = null;
            // The rolled quantity is kept in item.count so the same number is both added to the
            // stock and shown in the reward list.
            if (StringUtil.chance(item.chance, 100)) {
                item.count = StringUtil.randomBetween(item.minCount, item.maxCount);
                Config.items[item.itemId].add(item.count);
                name = Config.items[item.itemId].name;
            }
            if (name != null) {
                names.addElement(name);
                amounts.addElement(new Integer(item.count));
            }
        }
        // A roll of 0, for example when both bounds are 0, adds no gold line to the notice.
        int gold = StringUtil.randomBetween(minGold, maxGold);
        if (gold != 0) {
            names.addElement("金钱");
            Config.gold += gold;
            amounts.addElement(new Integer(gold));
        }
        Config.messages.addElement(new RewardNotice(names, amounts, 10000, true));
        // Set only after paying out, so any later open call takes the early notice branch instead
        // of rolling again.
        setOpened(true);
        Config.resumeGame();
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        if (visible) {
            sprite.setAction(frame, -1);
            sprite.draw(g, drawX - cameraX, drawY() - cameraY);
        }
    }

    public final void refresh() {
    }

    static {
        sprite = new SpriteSheet(imagePath);
    }
}

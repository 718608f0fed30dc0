/*
 * Runs the map scene. It reads the map resource once and turns its lines into placed objects: a
 * save point, a shopkeeper, enemies, and the chests of Config.boxes. Each tick, update advances
 * the objects and Config.effects, acts on the object the player faces or steps the player one
 * tile, and moveTo keeps the camera clamped to the map. Acting on an enemy plays an effect and
 * only then calls startBattle, which leaves the BattleScreen in canvas.mapMenu. After the battle,
 * init reads that screen to decide the result, and phase makes refresh switch to an end scene.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map scene: the tile map named by GameConfig.mapName (see the README for its form), the
 * player walking on it, and its objects: the chests of Config.boxes, a save point, a shopkeeper and
 * enemies. Fire or the left soft key acts on the object the player faces; * shows the task.
 */
public final class World implements Drawable {

    /**
     * Tile size in pixels, so column c covers x from c * 24 up to c * 24 + 23. For example, column
     * 3 starts at x 72.
     */
    public static final int tileSize = 24;
    /**
     * Kind codes given to Figure objects; act tells shopkeeper from enemy by comparing object.kind
     * with them.
     */
    private static final int SHOP = -3, ENEMY = -4;
    /**
     * Column and row deltas indexed by direction: 0 up, 1 down, 2 left, 3 right. Player.facing and
     * Config.heldDirection() index it, so they must stay within 0 to 3.
     */
    private static final int[][] STEPS = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};

    /** 0 while playing; 1 once the story enemy is beaten, 2 once a story battle is lost. */
    public int phase;
    /**
     * Filled from the map's "bg" line.
     */
    public Stage stage = new Stage();
    private GameCanvas canvas;
    /**
     * Stays null until loadMap has run, and loadMap uses that to read the map only once. Each
     * string is one row, with one char per column.
     */
    private String[] tiles;
    /**
     * Set from the first '@' of the last row that has one, because later rows overwrite it.
     */
    private int startColumn;
    private int startRow;
    private String task = "";
    private Vector objects = new Vector();
    private SpriteSheet playerSheet;
    /**
     * Top-left pixel of the view, clamped by moveTo so the view never leaves the map.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Ticks to skip before the next step. It is set to 2 after every direction press, so a held
     * key moves the player at most once every 3 ticks.
     */
    private int stepDelay;
    /**
     * The enemy whose encounter effect is playing. While it is non-null, update ignores all input.
     */
    private Figure encounter;
    /**
     * The effect whose leaving Config.effects lets update start the battle.
     */
    private EffectSprite emotion;
    /**
     * The enemy of the running battle. It is kept until init reads the battle result.
     */
    private Figure fighting;

    public World(GameCanvas canvas) {
        this.canvas = canvas;
        // Joins the save manager's savers list; read and bind below are this scene's part of a
        // save.
        canvas.saveManager.savers.addElement(this);
    }

    /** The battle background. */
    public static final class Stage {
        public int backgroundId;
    }

    /** The player on the map; ready while no encounter is starting. */
    public static final class Player extends BaseObject {
        /**
         * Set false when an encounter starts and back to true by init.
         */
        public boolean ready = true;
        public int column;
        public int row;
        /**
         * Index into STEPS; it starts at 1, facing down.
         */
        public int facing = 1;
    }

    /** The shopkeeper or an enemy, drawn with a sheet of its own. */
    static final class Figure extends GameObject {
        int column;
        int row;
        /**
         * MonsterLoader indices taken from the enemy line and passed to setupUnits.
         */
        int[] monsters;
        /**
         * Passed to the BattleScreen constructor. Beating a story enemy sets phase 1 in init.
         */
        boolean story;
        /**
         * Cleared by reset. refresh turns it into visibility.
         */
        boolean beaten;

        Figure(int kind, String name, String sheet) {
            // Each figure gets its own SpriteSheet, so figures using the same resource still
            // animate independently.
            super(kind, name, new SpriteSheet(sheet), null);
        }

        public void update(World world) {
            // The first call starts action 0. Every later call advances it one step, looping for
            // ever.
            sheet.setAction(0, -1);
        }

        public void refresh() {
            // A beaten figure turns invisible. objectAt then skips it, so its tile becomes
            // walkable and it cannot be fought again.
            visible = !beaten;
        }

        public void paint(Graphics g, int cameraX, int cameraY) {
            if (visible) {
                sheet.draw(g, drawX - cameraX, drawY() - cameraY);
            }
        }
    }

    /**
     * Reads the map once: "bg", "task", "save", "shop" and "enemy" lines, then "map" and the rows
     * of tiles ('#' wall, '.' floor, '@' the start).
     */
    private void loadMap() {
        // Without this guard every reset, init and read would add every object to objects again.
        if (tiles != null) {
            return;
        }
        try {
            String[] lines = StringUtil.readLines("/" + GameConfig.mapName, "\n");
            Vector rows = null;
            for (int i = 0; i < lines.length; i++) {
                String[] cells = StringUtil.split(lines[i].trim(), " ");
                // Once a "map" line is seen, every later non-blank line is a tile row, even one
                // starting with a keyword. Blank lines split to a single empty cell and are
                // skipped.
                if (rows != null) {
                    if (cells[0].length() > 0) {
                        rows.addElement(cells[0]);
                    }
                } else if (cells[0].equals("map")) {
                    rows = new Vector();
                } else if (cells[0].equals("bg")) {
                    stage.backgroundId = Integer.parseInt(cells[1]);
                } else if (cells[0].equals("task")) {
                    task = cells[1];
                } else if (cells[0].equals("save")) {
                    Record record = new Record();
                    record.text = cells[1];
                    record.kind = Integer.parseInt(cells[2]);
                    record.value = Integer.parseInt(cells[3]);
                    Archive archive = new Archive();
                    archive.load(record);
                    // The archive is placed at the column and row it holds after loading the
                    // record.
                    place(archive, archive.column, archive.row);
                } else if (cells[0].equals("shop")) {
                    Figure shop = new Figure(SHOP, cells[1], "/" + GameConfig.npcName);
                    // The assignments inside the call store the tile on the figure and place it
                    // there at once.
                    place(shop, shop.column = Integer.parseInt(cells[2]), shop.row = Integer.parseInt(cells[3]));
                } else if (cells[0].equals("enemy")) {
                    // enemy column row story monster...
                    Figure enemy = new Figure(ENEMY, cells[1], "/" + GameConfig.enemyName);
                    place(enemy, enemy.column = Integer.parseInt(cells[2]), enemy.row = Integer.parseInt(cells[3]));
                    // Only "1" makes a story enemy. The cells after the first five are monster
                    // indices, so "enemy E 5 3 0 2 2" gives column 5, row 3, not story, monsters
                    // {2, 2}.
                    enemy.story = cells[4].equals("1");
                    enemy.monsters = new int[cells.length - 5];
                    for (int j = 0; j < enemy.monsters.length; j++) {
                        enemy.monsters[j] = Integer.parseInt(cells[j + 5]);
                    }
                }
            }
            tiles = new String[rows.size()];
            rows.copyInto(tiles);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure leaves a one-tile map whose '@' puts the start at 0, 0, so moveTo and
            // paint still have a row to measure.
            tiles = new String[] {"@"};
        }
        // Chests are added after the file's objects, so objectAt finds a file object first if both
        // share a tile.
        for (int i = 0; i < Config.boxes.length; i++) {
            place(Config.boxes[i], Config.boxes[i].column, Config.boxes[i].row);
        }
        for (int r = 0; r < tiles.length; r++) {
            if (tiles[r].indexOf('@') >= 0) {
                startColumn = tiles[r].indexOf('@');
                startRow = r;
            }
        }
    }

    private void place(GameObject object, int column, int row) {
        // posX and posY are the tile's top-left pixel; drawX is its horizontal centre. Column 2
        // gives posX 48 and drawX 60.
        object.posX = column * tileSize;
        object.posY = row * tileSize;
        object.drawX = object.posX + tileSize / 2;
        objects.addElement(object);
    }

    /** Starts a new game: new game state, the player on the start tile, every enemy back. */
    public void reset() {
        Config.reset();
        loadMap();
        phase = 0;
        // moveTo also recentres the camera on the start tile.
        moveTo(startColumn, startRow);
        // Brings back every figure beaten in an earlier game.
        for (int i = 0; i < objects.size(); i++) {
            if (objects.elementAt(i) instanceof Figure) {
                ((Figure) objects.elementAt(i)).beaten = false;
                ((GameObject) objects.elementAt(i)).refresh();
            }
        }
    }

    /** Shows the map. */
    public void flush() {
        canvas.switchScene(this, -1, false, true, true);
    }

    /**
     * Loads what the map needs, and after a battle takes the beaten enemy off the map; beating
     * the story enemy ends the story.
     */
    public void init() {
        loadMap();
        if (playerSheet == null) {
            // The sheet is loaded lazily because release drops it and init runs again before the
            // next paint.
            playerSheet = new SpriteSheet(Config.heroes[0].spriteName);
        }
        if (fighting != null) {
            // startBattle stored the BattleScreen here.
            BattleScreen battle = canvas.mapMenu;
            // A battle is won when it ends (state 13) with an enemy as the last one hit.
            if (battle.state == 13 && battle.targetUnit != null && battle.targetUnit.side == 1) {
                fighting.beaten = true;
                fighting.refresh();
                // The story ends here: phase 1 makes refresh leave the map, and the early return
                // keeps the player not ready.
                if (fighting.story) {
                    phase = 1;
                    fighting = null;
                    refresh();
                    return;
                }
            }
            // Any other result leaves the enemy visible for another fight.
            fighting = null;
        }
        Config.player.ready = true;
    }

    /** Ends the game once the story is over: 17 after the story enemy, 14 after a defeat. */
    public void refresh() {
        if (phase == 1) {
            canvas.switchScene(canvas.battleMenu, 17, true, false, true);
        } else if (phase == 2) {
            canvas.switchScene(canvas.battleMenu, 14, true, false, true);
        }
    }

    public void update() {
        Player player = Config.player;
        // Objects and effects advance before input is read, so an effect that ended this tick is
        // already gone from Config.effects when the encounter check runs.
        for (int i = 0; i < objects.size(); i++) {
            ((GameObject) objects.elementAt(i)).update(this);
        }
        for (int i = 0; i < Config.effects.size(); i++) {
            ((EffectSprite) Config.effects.elementAt(i)).animation.setAction(0, 1);
        }
        if (encounter != null) {
            // The battle starts once the encounter effect has played.
            if (!Config.effects.contains(emotion)) {
                startBattle(encounter);
            }
            Config.clearKeys();
            return;
        }
        // The tile in front of the player. Config.canAct records whether there is something there
        // to act on.
        GameObject facing = objectAt(player.column + STEPS[player.facing][0], player.row + STEPS[player.facing][1]);
        Config.canAct = facing != null;
        // A confirm uses up the tick: the player does not also move.
        if (Config.isConfirm()) {
            Config.clearKeys();
            if (facing != null) {
                act(facing);
            }
            return;
        }
        // The task popup does not return, so the player can still step in the same tick.
        if (Config.starPressed()) {
            Notice.showMessage(task, false);
        }
        int direction = Config.heldDirection();
        // Holding a direction: tick 1 steps and sets 2, ticks 2 and 3 count down, and tick 4 steps
        // again.
        if (stepDelay > 0) {
            stepDelay--;
        } else if (direction >= 0) {
            // The player turns even when the step is blocked, and the delay still applies.
            player.facing = direction;
            int column = player.column + STEPS[direction][0];
            int row = player.row + STEPS[direction][1];
            if (isFree(column, row)) {
                moveTo(column, row);
            }
            stepDelay = 2;
        }
        Config.clearKeys();
    }

    private void moveTo(int column, int row) {
        Player player = Config.player;
        player.column = column;
        player.row = row;
        player.posX = column * tileSize;
        player.posY = row * tileSize;
        // Map width comes from row 0. With 20 columns (480 px) and a 240 px screen, column 2 gives
        // 48 + 12 - 120 = -60, clamped to 0; column 19 gives 348, clamped to 240. A map narrower
        // than the screen always gets 0.
        int mapWidth = tiles[0].length() * tileSize;
        int mapHeight = tiles.length * tileSize;
        cameraX = Math.max(0, Math.min(player.posX + tileSize / 2 - Config.screenWidth / 2, mapWidth - Config.screenWidth));
        cameraY = Math.max(0, Math.min(player.posY + tileSize / 2 - Config.screenHeight / 2, mapHeight - Config.screenHeight));
    }

    /** True where the player may step: a floor tile with no visible object on it. */
    public boolean isFree(int column, int row) {
        // Each row's own length is checked, so ragged rows work and any tile off them counts as a
        // wall.
        if (row < 0 || row >= tiles.length || column < 0 || column >= tiles[row].length() || tiles[row].charAt(column) == '#') {
            return false;
        }
        return objectAt(column, row) == null;
    }

    private GameObject objectAt(int column, int row) {
        for (int i = 0; i < objects.size(); i++) {
            GameObject object = (GameObject) objects.elementAt(i);
            // Matches only the exact tile corner, which is where place puts every object.
            if (object.visible && object.posX == column * tileSize && object.posY == row * tileSize) {
                return object;
            }
        }
        return null;
    }

    private void act(GameObject object) {
        // Chests and archives are matched by class before any kind code is checked.
        if (object instanceof Chest) {
            ((Chest) object).open();
        } else if (object instanceof Archive) {
            Archive.saveGame();
        } else if (object.kind == SHOP) {
            canvas.switchScene(canvas.itemMenu, -1, false, true, true);
        } else if (object.kind == ENEMY) {
            encounter = (Figure) object;
            // The effect is placed in screen coordinates, above the centre of the player's tile.
            Config.player.ready = false;
            emotion = new EffectSprite(new SpriteSheet("/" + GameConfig.roleEmo), Config.player.posX - cameraX + tileSize / 2, Config.player.posY - cameraY, 0, -8);
            Config.effects.addElement(emotion);
        }
    }

    private void startBattle(Figure enemy) {
        encounter = null;
        emotion = null;
        fighting = enemy;
        // Every hero takes part, by index 0 up to Config.heroes.length - 1.
        int[] heroes = new int[Config.heroes.length];
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = i;
        }
        BattleScreen battle = new BattleScreen(canvas, enemy.story);
        // Kept here so init can read how the battle ended.
        canvas.mapMenu = battle;
        battle.init();
        battle.setupUnits(heroes, enemy.monsters);
        canvas.switchScene(battle, -1, false, false, true);
    }

    public void paint(Graphics g) {
        for (int r = 0; r < tiles.length; r++) {
            for (int c = 0; c < tiles[r].length(); c++) {
                // Only '#' is drawn as a wall; '.', '@' and any other char are drawn as floor.
                g.setColor(tiles[r].charAt(c) == '#' ? 0x5a4632 : 0x6fae5a);
                g.fillRect(c * tileSize - cameraX, r * tileSize - cameraY, tileSize, tileSize);
            }
        }
        for (int i = 0; i < objects.size(); i++) {
            ((GameObject) objects.elementAt(i)).paint(g, cameraX, cameraY);
        }
        Player player = Config.player;
        // Calling this every paint advances the current walk step. A change of facing restarts the
        // action at step 0.
        playerSheet.setAction(player.facing, -1);
        // The sheet is drawn from the bottom centre of the player's tile.
        playerSheet.draw(g, player.posX + tileSize / 2 - cameraX, player.posY + tileSize - cameraY);
        for (int i = Config.effects.size() - 1; i >= 0; i--) {
            ((EffectSprite) Config.effects.elementAt(i)).paint(g, cameraX, cameraY);
        }
    }

    public void release() {
        playerSheet = null;
    }

    /** Reads back where the player stood. */
    public void read(DataInputStream in) throws IOException {
        // Reads column then row, the order bind writes them in. encounter and fighting are cleared
        // so a loaded game starts with no pending battle.
        int column = in.readInt();
        int row = in.readInt();
        loadMap();
        phase = 0;
        encounter = null;
        fighting = null;
        moveTo(column, row);
    }

    /** Saves where the player stands. */
    public void bind(Event event) {
        event.write(Config.player.column);
        event.write(Config.player.row);
    }
}

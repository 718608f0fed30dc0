/*
 * Places a save point on the map: load takes its title and tile position from a Record, setActive
 * switches the shared marker between frames 0 and 1, and saveGame writes the game, shows a notice
 * and resumes play.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Archive extends GameObject {

    public String title;
    private boolean active;
    public int column;
    public int row;
    private static SpriteSheet marker;
    private int frame;

    public Archive() {
        super(-7, null, null, null);
        displayName = "存档处";
    }

    public final void load(Record record) {
        title = record.text;
        column = record.kind;
        row = record.value;
    }

    public final void update(World world) {
    }

    public final void refresh() {
    }

    public final void setActive(boolean active) {
        this.active = active;
        if (!this.active) {
            frame = 0;
        } else {
            frame = 1;
        }
    }

    public static void saveGame() {
        SaveManager.save(GameCanvas.instance, 2);
        SaveManager.showMessage("存档成功", true);
        Config.resumeGame();
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        if (GameConfig.debugLog) {
            g.setColor(0x00ff00);
            // Debug only: a green square 2 px larger on each side than the tile the archive stands
            // on.
            g.fillRect(column * World.tileSize - cameraX - 2, row * World.tileSize - cameraY - 2, World.tileSize + 4, World.tileSize + 4);
        }
        if (visible) {
            marker.setAction(frame, -1);
            marker.draw(g, drawX - cameraX, drawY() - cameraY);
        }
    }

    static {
        // One sprite serves every archive and is loaded once, when the class is first used.
        marker = new SpriteSheet("/CD");
    }
}

package unnamed;

/**
 * Stand-in for the in-game menu, which is not part of this program: it holds only the fields that
 * GameScreen's touch branch for it reads. Nothing creates one, so GameCanvas.listMenu stays null.
 */
public class ListMenu {

    public int mode;
    public Frame[] slots;
    public Frame[] items;
    public int selected;
    public int selectedItem;
    public int chosen;
    public int level;
    public boolean dialogVisible;
}

/*
 * Serialises the game state from Config into one byte array per slot and reads it back into the
 * same Config objects, in a fixed field order that save and read must keep in step. save builds
 * the bytes through an Event, then writes them as record 1 of the store named after the slot;
 * findSaves and read fetch that record through open. The Loadable objects in savers add their own
 * data last, after the chests. The slot's date and time strings come first, so findSaves can show
 * them without reading the rest.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Writes a save into record 1 of the slot's own RecordStore, which Event(String) names through
 * Event.databaseName, and reads it back in the same order.
 */
public final class SaveManager {
    public GameCanvas game;
    /**
     * Loadable objects whose bind and read run after the built-in fields, in list order on both
     * sides.
     */
    public Vector savers = new Vector();

    public SaveManager(GameCanvas game) {
        this.game = game;
    }

    public final void save(int slot) {
        // The Event constructor also sets the static Event.databaseName to this name, and the
        // store is opened by that name below.
        Event event = new Event(new StringBuffer().append(Config.saveNamePrefix).append(slot).toString());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.MONTH counts from 0, hence the +1; the title reads year.month.day. with a
        // trailing dot.
        String dateStr = new StringBuffer().append(calendar.get(Calendar.YEAR)).append(".").append(calendar.get(Calendar.MONTH) + 1).append(".").append(calendar.get(Calendar.DAY_OF_MONTH)).append(".").toString();
        event.write(dateStr);
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        int minutes = calendar.get(Calendar.MINUTE);
        String minStr = ":";
        if (minutes < 10) {
            minStr = new StringBuffer().append(minStr).append(0).toString();
        }
        // Calendar.HOUR is the 12-hour field, and minutes below 10 get a leading zero, so hour 3
        // and minute 7 give 3:07.
        String timeStr = new StringBuffer().append(calendar.get(Calendar.HOUR)).append(minStr).append(minutes).toString();
        event.write(timeStr);

        int i;
        for (i = 0; i < Config.variables.length; i++) {
            event.write(Config.variables[i]);
        }

        // Five ints per hero; read expects Config.heroes to hold as many built heroes as when
        // saved.
        for (i = 0; i < Config.heroes.length; i++) {
            event.write(Config.heroes[i].level);
            event.write(Config.heroes[i].exp);
            event.write(Config.heroes[i].hp);
            event.write(Config.heroes[i].mp);
            event.write(Config.heroes[i].status);
        }

        int j;
        // Each equipment slot is written as the item id string, or as the int -1 when empty.
        for (i = 0; i < Config.equipment.length; i++) {
            for (j = 0; j < Config.equipment[i].length; j++) {
                if (Config.equipment[i][j] != null) {
                    event.write(Config.equipment[i][j].id);
                } else {
                    event.write(-1);
                }
            }
        }

        // The full item table: its length, then each id with its count, read back by readCounts.
        event.write(Config.items.length);
        for (i = 0; i < Config.items.length; i++) {
            Item attr = Config.items[i];
            event.write(attr.id);
            event.write(attr.count);
        }

        event.write(Config.gold);
        if (GameConfig.debug) {
            System.out.println(new StringBuffer().append("put money").append(Config.gold).toString());
        }

        for (i = 0; i < Config.missions.length; i++) {
            event.write(Config.missions[i]);
        }

        // Then the items Inventory.listItems(0) returns, in the same count-then-pairs layout,
        // which the second readCounts restores.
        Vector owned = Inventory.listItems(0);
        i = owned.size();
        if (GameConfig.debug) {
            System.out.println(new StringBuffer().append("saved const = ").append(i).toString());
        }

        event.write(i);
        Enumeration e = owned.elements();

        while (e.hasMoreElements()) {
            Item item = (Item) e.nextElement();
            event.write(item.id);
            event.write(item.getValue());
        }

        for (j = 0; j < Config.boxes.length; j++) {
            event.write(Config.boxes[j].opened);
        }

        for (j = 0; j < this.savers.size(); j++) {
            Loadable loadable = (Loadable) this.savers.elementAt(j);
            loadable.bind(event);
        }

        try {
            event.dataOut.flush();
            byte[] data = event.byteOut.toByteArray();
            if (GameConfig.debug) {
                System.out.println(new StringBuffer().append("len=").append(data.length).toString());
            }
            // Opened with create set, so a slot's first save makes its store.
            event.recordStore = RecordStore.openRecordStore(Event.databaseName, true);
            if (GameConfig.debug) {
                System.out.println(new StringBuffer().append("databaseName=").append(Event.databaseName).toString());
            }
            // Each slot has its own store; its record 1 is created once and then overwritten.
            if (event.recordStore.getNumRecords() > 0) {
                event.recordStore.setRecord(1, data, 0, data.length);
            } else {
                event.recordStore.addRecord(data, 0, data.length);
            }
            event.recordStore.closeRecordStore();
            event.byteOut.reset();
        } catch (Exception ex) {
            // A failed write closes the store and leaves the slot as it was.
            try {
                if (event.recordStore != null) {
                    event.recordStore.closeRecordStore();
                }
            } catch (Exception closeEx) {
            }
            return;
        }

        // The slot list only shows the new save once the record write has succeeded.
        Config.saveExists[slot] = true;
        Config.saveTitles[slot] = dateStr;
        Config.saveDates[slot] = timeStr;
    }

    public static void save(GameCanvas canvas, int slot) {
        canvas.saveManager.save(slot);
    }

    /** Loads the save of a slot and goes back to the map where the player stood. */
    public static void load(GameCanvas canvas, int slot) {
        // On a failed read the current scene stays; on success the map is made current, its init
        // runs and the keys are cleared.
        if (canvas.saveManager.read(slot)) {
            canvas.switchScene(canvas.mapScene, -1, false, true, true);
        }
    }

    public static void showMessage(String text, boolean modal) {
        Notice.showMessage(text, modal);
    }

    public static void showNotice(String text, boolean modal) {
        // Queued with a duration of 0 on the same message list as Notice.
        Config.messages.addElement(new MessageBox(text, 0, modal));
    }

    /** Marks the slots whose stores hold a save, with its date and time. */
    public static void findSaves() {
        for (int slot = 0; slot < Config.saveSlotCount; slot++) {
            DataInputStream in = open(slot);
            try {
                if (in != null) {
                    // Only the first two strings, the date and time, are read; a read error leaves
                    // the slot's defaults.
                    Config.saveTitles[slot] = in.readUTF();
                    Config.saveDates[slot] = in.readUTF();
                    Config.saveExists[slot] = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The save of a slot, or null when its store holds none. */
    private static DataInputStream open(int slot) {
        try {
            // Without create, a missing store throws and the catch returns null, as does a store
            // with no record 1.
            RecordStore store = RecordStore.openRecordStore(Config.saveNamePrefix + slot, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads back, in the order save(int) wrote it, everything that it wrote. */
    final boolean read(int slot) {
        DataInputStream in = open(slot);
        if (in == null) {
            return false;
        }
        try {
            // Skips the date and time strings.
            in.readUTF();
            in.readUTF();
            int i;
            for (i = 0; i < Config.variables.length; i++) {
                Config.variables[i] = in.readInt();
            }
            for (i = 0; i < Config.heroes.length; i++) {
                Config.heroes[i].level = in.readInt();
                Config.heroes[i].exp = in.readInt();
                Config.heroes[i].hp = in.readInt();
                Config.heroes[i].mp = in.readInt();
                Config.heroes[i].status = in.readInt();
            }
            for (i = 0; i < Config.equipment.length; i++) {
                for (int j = 0; j < Config.equipment[i].length; j++) {
                    // An empty slot was written as the int -1, which no written id can start with.
                    in.mark(4);
                    if (in.readInt() == -1) {
                        Config.equipment[i][j] = null;
                    } else {
                        in.reset();
                        // An id not in Config.items leaves the slot null.
                        Config.equipment[i][j] = findItem(in.readUTF());
                    }
                }
            }
            // First the whole item table, then after gold and missions the listed inventory.
            readCounts(in);
            Config.gold = in.readInt();
            for (i = 0; i < Config.missions.length; i++) {
                Config.missions[i] = in.readInt();
            }
            readCounts(in);
            // Chests are matched by position in Config.boxes, so the box lines of the data must
            // keep their order.
            for (i = 0; i < Config.boxes.length; i++) {
                Config.boxes[i].setOpened(in.readBoolean());
            }
            for (i = 0; i < savers.size(); i++) {
                ((Loadable) savers.elementAt(i)).read(in);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Fields read before the error stay changed, and the caller keeps the current scene.
            return false;
        }
    }

    /** A count, then that many item ids each with the count held. */
    private static void readCounts(DataInputStream in) throws IOException {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            // The count is read even for an unknown id, so the stream stays in step.
            Item item = findItem(in.readUTF());
            int count = in.readInt();
            if (item != null) {
                item.count = count;
            }
        }
    }

    /**
     * Linear search by id, which Item.set makes equal to the name; the first match wins, and null
     * comes back if none matches.
     */
    private static Item findItem(String id) {
        for (int i = 0; i < Config.items.length; i++) {
            if (Config.items[i].id.equals(id)) {
                return Config.items[i];
            }
        }
        return null;
    }
}

package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Writes a save into one record of the RecordStore named by Event.databaseName; the slot number
 * only changes the Event name and the in-memory slot tables.
 */
public final class SaveManager2 {
    public GameCanvas game;
    public Vector savers = new Vector();

    public SaveManager2(GameCanvas game) {
        this.game = game;
    }

    /**
     * The write order here is the save layout, so a loader must read fields back in exactly this
     * order and any change breaks older saves.
     */
    public final void save(int slot) {
        Event event = new Event(new StringBuffer().append(Globals.saveNamePrefix).append(slot).toString());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.MONTH is zero-based, hence the +1; the result looks like "2024.3.7." with a
        // trailing dot.
        String dateStr = new StringBuffer().append(calendar.get(1)).append(".").append(calendar.get(2) + 1).append(".").append(calendar.get(5)).append(".").toString();
        event.write(dateStr);
        // The calendar is fetched again, so date and time can come from different instants across
        // midnight.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        int minutes = calendar.get(12);
        String minStr = ":";
        // Pads minutes to two digits, e.g. 5 gives ":05"; hours use the 12-hour HOUR field and are
        // not padded.
        if (minutes < 10) {
            minStr = new StringBuffer().append(minStr).append(0).toString();
        }
        String timeStr = new StringBuffer().append(calendar.get(10)).append(minStr).append(minutes).toString();
        event.write(timeStr);

        int i;
        // Fixed-length sections carry no count, so array lengths must match between save and load.
        for (i = 0; i < Globals.variables.length; i++) {
            event.write(Globals.variables[i]);
        }

        for (i = 0; i < Globals.heroes.length; i++) {
            event.write(Globals.heroes[i].level);
            event.write(Globals.heroes[i].exp);
            event.write(Globals.heroes[i].hp);
            event.write(Globals.heroes[i].mp);
            event.write(Globals.heroes[i].status);
        }

        int j;
        for (i = 0; i < Globals.equipment.length; i++) {
            for (j = 0; j < Globals.equipment[i].length; j++) {
                if (Globals.equipment[i][j] != null) {
                    event.write(Globals.equipment[i][j].id);
                } else {
                    // -1 marks an empty equipment slot so every slot still takes one value.
                    event.write(-1);
                }
            }
        }

        // Attributes and items are prefixed with their count because their length is not fixed.
        event.write(Globals.attributes.length);
        for (i = 0; i < Globals.attributes.length; i++) {
            Attribute attr = Globals.attributes[i];
            event.write(attr.id);
            event.write(attr.value);
        }

        event.write(Globals.money);
        if (GameConfig.debug) {
            System.out.println(new StringBuffer().append("put money").append(Globals.money).toString());
        }

        for (i = 0; i < Globals.missions.length; i++) {
            event.write(Globals.missions[i].state);
        }

        i = Globals.items.size();
        if (GameConfig.debug) {
            System.out.println(new StringBuffer().append("saved const = ").append(i).toString());
        }

        event.write(i);
        Enumeration e = Globals.items.elements();

        while (e.hasMoreElements()) {
            Item item = (Item) e.nextElement();
            event.write(item.id);
            event.write(item.getValue());
        }

        for (j = 0; j < Globals.boxes.length; j++) {
            event.write(Globals.boxes[j].state);
        }

        // Registered savers append their own data last, in registration order.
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
            event.recordStore = RecordStore.openRecordStore(Event.databaseName, true);
            if (GameConfig.debug) {
                System.out.println(new StringBuffer().append("databaseName=").append(Event.databaseName).toString());
            }
            // Only record 1 is ever overwritten or created, so every slot shares that single
            // record.
            if (event.recordStore.getNumRecords() > 0) {
                event.recordStore.setRecord(1, data, 0, data.length);
            } else {
                event.recordStore.addRecord(data, 0, data.length);
            }
            event.recordStore.closeRecordStore();
            event.byteOut.reset();
        } catch (Exception ex) {
            // write errors are ignored
        }

        Globals.slotUsed[slot] = true;
        Globals.slotDates[slot] = dateStr;
        Globals.slotTimes[slot] = timeStr;
    }
}

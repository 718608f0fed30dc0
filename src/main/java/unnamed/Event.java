package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * A named record: a save being written (its name names the record store) or a chest's map data.
 */
public final class Event {

    /** The record store the save being written goes to. */
    public static String databaseName;
    public String name;
    public ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    public DataOutputStream dataOut = new DataOutputStream(byteOut);
    public RecordStore recordStore;
    // A chest's data.
    public int column;
    public int row;
    public String itemTable;
    public int minGold;
    public int maxGold;

    public Event(String name) {
        this.name = name;
        // Every new Event replaces databaseName, including the chest Events built in
        // Config.loadData. Only the most recently built name counts.
        databaseName = name;
    }

    /**
     * An IOException is dropped here, so a caller never learns that a value was not written.
     */
    public void write(int value) {
        try {
            dataOut.writeInt(value);
        } catch (IOException e) {
        }
    }

    public void write(boolean value) {
        try {
            dataOut.writeBoolean(value);
        } catch (IOException e) {
        }
    }

    public void write(String value) {
        try {
            dataOut.writeUTF(value);
        } catch (IOException e) {
        }
    }
}

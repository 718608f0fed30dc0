/*
 * Holds a text and two ints that Archive.load reads as title, column and row.
 */
package unnamed;

public final class Record {

    public String text;
    public int kind;
    public int value;
}

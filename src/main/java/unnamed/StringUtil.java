package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Text, resource and random helpers shared by every screen.
 */
public final class StringUtil {

    private static Random random = new Random();

    /** Splits at every occurrence of the separator; empty pieces are kept. */
    public static String[] split(String text, String separator) {
        // split("a  b", " ") gives "a", "", "b"; an empty text gives one empty piece.
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Breaks text into lines no wider than width pixels in the given font. */
    public static String[] wrapText(Font font, String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            // Every line takes at least one character, even one wider than width, so the loop
            // always ends.
            int end = start + 1;
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= width) {
                end++;
            }
            lines.addElement(text.substring(start, end));
            start = end;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The image at path, or null when it cannot be read. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static DataInputStream openResource(String path) throws IOException {
        InputStream in = StringUtil.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        return new DataInputStream(in);
    }

    /** A UTF-8 text resource split into lines at separator. */
    public static String[] readLines(String path, String separator) throws IOException {
        DataInputStream in = openResource(path);
        // Reads the resource in one go, sized by available().
        byte[] buffer = new byte[in.available()];
        in.readFully(buffer);
        return split(new String(buffer, "UTF-8"), separator);
    }

    /** 0 to bound - 1. */
    public static int randomBelow(int bound) {
        // bound must be positive. The % keeps the value between -(bound-1) and bound-1, so abs
        // never meets Integer.MIN_VALUE.
        return Math.abs(random.nextInt() % bound);
    }

    /** min to max, both included. */
    public static int randomBetween(int min, int max) {
        // randomBetween(3, 5) picks from 3, 4 and 5.
        return min + randomBelow(max - min + 1);
    }

    /** True with a probability of rate out of total. */
    public static boolean chance(int rate, int total) {
        // A rate of 0 or less is never true; a rate of total or more is always true.
        return randomBelow(total) < rate;
    }
}

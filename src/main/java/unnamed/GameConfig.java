/*
 * Holds game-wide settings as static fields with built-in defaults, which loadSettings replaces
 * from the setting.ini resource. Each line is a space-separated key and value: known keys
 * overwrite their field, other two-token lines go into a private table, and magic, item and box
 * lines are skipped. Because the fields are shared static state, readers see file values only
 * after loadSettings has run, and a repeated key keeps the value of its last line.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class GameConfig {
    public static boolean debug = false;
    public static boolean debugLog = false;
    public static boolean usePng = false;
    public static int frameTime = 40;
    public static boolean flag = false;
    public static String roleEmo = "Emo00";
    public static String roleTask = "task";
    public static String mapLink = "LK";
    public static String initScript = "init";
    public static String mapName = "map10";
    public static String boxSpr = "BX";
    public static String missionName = "Mission";
    public static String npcName = "Npc";
    public static String enemyName = "Enemy";
    private static Hashtable settings = new Hashtable();

    public static void loadSettings() {
        try {
            // The whole resource is read in one call, sized by available(), and decoded with the
            // platform default charset by new String below.
            DataInputStream input = StringUtil.openResource("/setting.ini");
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            String content = new String(buffer);
            // Only CR LF separates lines, so a file with bare LF endings is read as one long line.
            String[] lines = StringUtil.split(content, "\r\n");
            Vector vocKeys = new Vector();
            Vector vocValues = new Vector();
            Vector heroNames = new Vector();

            for (int i = 0; i < lines.length; i++) {
                String[] parts = StringUtil.split(lines[i], " ");
                // Lines with fewer than two tokens, blank ones included, are ignored.
                if (parts.length >= 2 && !parts[0].equals("magic") && !parts[0].equals("item")) {
                    if (parts[0].equals("enemy")) {
                        enemyName = parts[1];
                    } else if (parts[0].equals("mission")) {
                        missionName = parts[1];
                    } else if (parts[0].equals("npc")) {
                        npcName = parts[1];
                    } else if (!parts[0].equals("box")) {
                        if (parts[0].equals("map")) {
                            mapName = parts[1];
                        } else if (parts[0].equals("voc")) {
                            // A voc line must carry a third token, its value, after the key.
                            vocKeys.addElement(parts[1]);
                            vocValues.addElement(parts[2]);
                        } else if (parts[0].equals("hero")) {
                            heroNames.addElement(parts[1]);
                        } else if (parts[0].equals("roleTask")) {
                            roleTask = parts[1];
                        } else if (parts[0].equals("mapLink")) {
                            mapLink = parts[1];
                        } else if (parts[0].equals("roleEmo")) {
                            roleEmo = parts[1];
                        } else if (parts[0].equals("initScript")) {
                            initScript = parts[1];
                        } else if (parts[0].equals("boxSpr")) {
                            boxSpr = parts[1];
                        } else if (parts[0].equals("debug")) {
                            // Only the exact text true turns debugging on, switching debug and
                            // debugLog together; any other value turns both off.
                            if (parts[1].equals("true")) {
                                debug = true;
                                debugLog = true;
                            } else {
                                debug = false;
                                debugLog = false;
                            }
                        } else if (parts[0].equals("usePng")) {
                            if (parts[1].equals("true")) {
                                usePng = true;
                            } else {
                                usePng = false;
                            }
                        } else if (parts.length == 2) {
                            // Unrecognised keys are kept only when the line has exactly two
                            // tokens, so a value containing a space is dropped; a repeated key
                            // replaces the earlier entry.
                            settings.put(parts[0], parts[1]);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Reading finishes before any line is applied, so an I/O failure while reading leaves
            // every field at its default.
            return;
        }
    }
}

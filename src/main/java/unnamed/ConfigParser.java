package unnamed;

/**
 * Parses config tables of comma-separated rows with space-separated cells.
 */
public final class ConfigParser {
    public static String[][] parseTable(String raw) {
        // "无" yields a single placeholder row of five cells instead of an empty table.
        if (raw.equals("无")) {
            return new String[][]{{"0", "无", "0", "0", "0"}};
        } else {
            String[] lines = StringUtil.split(raw, ",");
            String[][] result = new String[lines.length][];

            for (int i = 0; i < lines.length; i++) {
                result[i] = StringUtil.split(lines[i], " ");
            }

            return result;
        }
    }

    public static int[] parseInts(String[] parts) {
        int[] result = new int[parts.length];

        for (int i = 0; i < result.length; i++) {
            // Column 1 holds an item name and becomes its index in Config.items, or -1 for "无" or an unknown
            // name; every other column must parse as an integer or this throws.
            if (i == 1) {
                String name = parts[i];
                int id = -1;
                if (!name.equals("无")) {
                    for (int j = 0; j < Config.items.length; j++) {
                        if (Config.items[j].name.equals(name)) {
                            id = j;
                            break;
                        }
                    }
                }
                result[i] = id;
            } else {
                result[i] = Integer.valueOf(parts[i]);
            }
        }

        return result;
    }
}

package unnamed;

/**
 * The names of the saved game variables, Config.variables, by index.
 */
public interface SaveKeys {
    String[] keys = createKeys();

    static String[] createKeys() {
        return new String[]{"curMapNo", "money", "lv", "exp"};
    }
}

package unnamed;

/**
 * Save keys, parallel by index with the unused titles array.
 */
public interface SaveKeys {
    String[] keys = createKeys();

    static String[] createKeys() {
        String[] titles = new String[]{"当前地图编号", "金钱", "等级", "经验"};
        return new String[]{"curMapNo", "money", "lv", "exp"};
    }
}

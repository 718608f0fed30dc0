package unnamed;

/**
 * The shop's labels: the main menu and the two item categories.
 */
public interface ShopText {

    /**
     * Interface fields are implicitly public static final, but the array contents can still be
     * changed.
     */
    String[] mainLabels = {"\u8d2d\u4e70", "\u51fa\u552e", "\u79bb\u5f00"};
    String[] subLabels = {"\u9053\u5177", "\u88c5\u5907"};
}

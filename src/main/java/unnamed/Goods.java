package unnamed;

/**
 * A consumable: the first block of Config.items.
 */
public final class Goods extends Item {
}

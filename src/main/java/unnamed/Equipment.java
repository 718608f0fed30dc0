package unnamed;

/**
 * A piece of equipment: the second block of Config.items.
 */
public final class Equipment extends Item {
}

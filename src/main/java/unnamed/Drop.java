package unnamed;

/**
 * A row of a drop table, a monster's or a chest's: which item, the chance out of 100, the count
 * range, and the count rolled at the last drop.
 */
final class Drop
{
	public int	itemId;
	public int	chance;
	public int	minCount;
	public int	maxCount;
	public int	count;
}

package unnamed;

/**
 * Fields are left at zero; the constructor ignores its argument.
 */
final class Rect
{
	public int	startX;
	public int	startY;
	public int	endX;
	public int	endY;
	public int	step;

	public Rect(Chest chest)
	{
	}

}

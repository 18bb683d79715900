package unnamed;

public interface LayoutCallback
{
	public void onLayout(final int width, final int height, final boolean changed);
}

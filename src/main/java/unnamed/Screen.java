package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.sonyericsson.lcdui.IdleItem;

/**
 * The stand-by screen item: paints the panels of its {@link Context}, feeds
 * it the keys and starts or stops it as the item is shown or hidden.
 */
public class Screen extends IdleItem implements KeyMapper
{
	public Display display;
	// ProgressListener2s told 1 when the item is shown, 0 when hidden
	public Vector listeners;

	private Context context;

	public Screen(Context context)
	{
		// The item has no label.
		super(null);
		this.context = context;
	}

	protected int getMinContentWidth()
	{
		int width = super.getMinContentWidth();
		// Falls back to the context's width when the base class reports zero or less.
		return width > 0 ? width : context.width;
	}

	protected int getMinContentHeight()
	{
		return context.height;
	}

	protected int getPrefContentWidth(int height)
	{
		return getMinContentWidth();
	}

	protected int getPrefContentHeight(int width)
	{
		return context.height;
	}

	protected void sizeChanged(int width, int height)
	{
		context.setSize(width, height);
	}

	protected void paint(Graphics g, int width, int height)
	{
		context.paint(g);
	}

	protected void keyPressed(int keyCode)
	{
		context.setOffset(keyCode, true);
	}

	protected void keyReleased(int keyCode)
	{
		context.setOffsetAndRedraw(keyCode, true);
	}

	protected void keyRepeated(int keyCode)
	{
		context.setOffset(keyCode);
	}

	protected void showNotify()
	{
		// Listeners hear 1 before the context starts and 0 before it stops.
		notifyListeners(1);
		context.start();
	}

	protected void hideNotify()
	{
		notifyListeners(0);
		context.stop();
	}

	// Gives the display back to the phone's stand-by screen
	public final void goBack()
	{
		// Until display is set this does nothing.
		if(display != null)
			display.setCurrent(null);
	}

	// Stops the frame loop of the item
	public final void stopTimer()
	{
		context.stop();
	}

	final void requestRepaint()
	{
		repaint();
	}

	private void notifyListeners(int state)
	{
		// Listeners are copied under the lock and called outside it, so a callback can change
		// listeners without deadlock or skipped entries.
		Vector copy = new Vector();
		synchronized(this)
		{
			int n = (listeners == null) ? 0 : listeners.size();
			for(int i = 0; i < n; i++)
				copy.addElement(listeners.elementAt(i));
		}
		for(int i = 0; i < copy.size(); i++)
			((StandbyEventListener)copy.elementAt(i)).onProgress(state);
	}
}

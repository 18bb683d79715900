package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Lays out an options list of the program's menu rows in a page, moves the
 * selection with a key and paints the page into an lcdui image; wraps marked-up
 * text as the program's labels do; builds photo widgets on a local picture.
 */
public class ItemListPaintTest
{
	/**
	 * The size of the large device the job tests run on.
	 */
	private static final int WIDTH = 240;
	private static final int HEIGHT = 320;
	private static final int BACKGROUND = 0xFFFFFF;

	// Resources are read through the current MIDlet
	static final class TestMIDlet extends MIDlet
	{
		protected void startApp()
		{
		}

		protected void pauseApp()
		{
		}

		protected void destroyApp(boolean unconditional)
		{
		}
	}

	// MicroEmulator's lcdui needs a device: the default one, without a window
	@BeforeClass
	public static void setUpDevice() throws Exception
	{
		// A device without a window; platformRequest returns false so no address is ever opened.
		EmulatorContext context = new EmulatorContext()
		{
			private DisplayComponent displayComponent = new NoUiDisplayComponent();
			private InputMethod inputMethod = new J2SEInputMethod();
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent()
			{
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod()
			{
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager()
			{
				return fontManager;
			}

			public InputStream getResourceAsStream(String name)
			{
				// Resources such as the PNGs and StretchTemplates.txt come from the test class
				// path.
				return ItemListPaintTest.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url)
			{
				return false;
			}
		};
		DeviceFactory.setDevice(DeviceImpl.create(context, ItemListPaintTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		// lcdui reads resources through the current MIDlet, so one must be set.
		MIDletBridge.setCurrentMIDlet(new TestMIDlet());

		// Must load before any page is built, since the pages look up templates such as
		// OptionsMenuSelector.
		ResourceRegistry.registry = new ConfigLoader();
		assertTrue(ResourceRegistry.registry.load("/StretchTemplates.txt"));
	}

	// A page holding an options list, as the options dialog builds it
	static final class OptionsPage extends AppScreen
	{
		ItemList list;
		MenuItem[] rows;

		OptionsPage(Viewport owner)
		{
			super(owner, (byte)0);
		}

		public void buildLayout()
		{
			list = new ItemList(owner, getScheduler());
			ImageGridView selector = new ImageGridView(owner, ResourceRegistry.find("OptionsMenuSelector"));
			selector.setScroll(210, 20);
			list.setSelector(selector);
			// Rows are stacked with a 4-pixel gap, as the margin assertions below check.
			list.setLayout(new LineLayout(4));
			addChild(list.root);
			// Positions are in 1/256 pixel: the list's top sits 40 pixels below minY.
			list.root.setPosition(0, (owner.minY + 40) << 8);

			String[] titles = { "Photos", "Friends", "Settings" };
			rows = new MenuItem[titles.length];
			for(int i = 0; i < titles.length; i++)
			{
				rows[i] = new MenuItem(owner, titles[i], null, true);
				list.addItem(rows[i]);
			}
		}

		public void handleKey(KeyState keys)
		{
			list.handleKey(keys);
		}
	}

	private static Viewport newViewport()
	{
		Viewport viewport = new Viewport()
		{
			public long getTimeMillis()
			{
				return System.currentTimeMillis();
			}
		};
		viewport.setSize(WIDTH, HEIGHT);
		return viewport;
	}

	private static int[] paint(Panel page)
	{
		Image image = Image.createImage(WIDTH, HEIGHT);
		Graphics g = image.getGraphics();
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		page.paint(g);
		int[] argb = new int[WIDTH * HEIGHT];
		image.getRGB(argb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		return argb;
	}

	private static int pixel(int[] argb, int x, int y)
	{
		// The alpha byte is dropped so pixels compare with plain RGB colours.
		return argb[y * WIDTH + x] & 0xFFFFFF;
	}

	// Screen row of the centre of a list row
	private static int centreY(Viewport viewport, MenuItem row)
	{
		// Absolute Y is relative to the screen's centre in 1/256 pixel; e.g. -50 << 8 with
		// halfHeight 160 gives screen row 110.
		return (row.getAbsoluteY() >> 8) + viewport.halfHeight;
	}

	// Number of pixels in the box that are not the background
	private static int inked(int[] argb, int left, int top, int right, int bottom)
	{
		int count = 0;
		for(int y = top; y < bottom; y++)
			for(int x = left; x < right; x++)
				if(pixel(argb, x, y) != BACKGROUND)
					count++;
		return count;
	}

	@Test
	public void laysOutMovesTheSelectionAndPaints() throws Exception
	{
		Viewport viewport = newViewport();
		OptionsPage page = new OptionsPage(viewport);
		page.show();

		assertTrue(page.isInitialized());
		assertTrue(page.isVisible());
		assertNotNull(page.list);
		// getSelectedIndex() and the selectedIndex field give different values here: 3 above, 0
		// below.
		assertEquals(3, page.list.getSelectedIndex());

		// A vertical stack 4 pixels apart, the first row at the top of the list
		MenuItem first = page.rows[0];
		MenuItem second = page.rows[1];
		MenuItem third = page.rows[2];
		assertTrue(first.getNodeHeight() > 0);
		// A row's margin is the offset of its centre: e.g. a 30-pixel row gives 15 << 8 = 3840.
		assertEquals((first.getNodeHeight() / 2) << 8, first.marginY);
		// Each next centre lies half of each height plus the gap further down: with 30-pixel rows,
		// 3840 + (15 + 15 + 4 << 8) = 12544.
		assertEquals(first.marginY + ((first.getNodeHeight() / 2 + second.getNodeHeight() / 2 + 4) << 8), second.marginY);
		assertEquals(second.marginY + ((second.getNodeHeight() / 2 + third.getNodeHeight() / 2 + 4) << 8), third.marginY);

		// The first row is selected when added
		assertEquals(0, page.list.selectedIndex);
		assertTrue(first.isFocused());

		// Down moves the selection to the second row
		KeyState keys = new KeyState();
		keys.setActiveFlags(8, false);
		page.onEvent(keys);
		assertEquals(1, page.list.selectedIndex);
		assertFalse(first.isFocused());
		assertTrue(second.isFocused());

		int[] argb = paint(page);

		// The selector is painted behind the second row only
		Image selectorImage = Image.createImage(ResourceRegistry.find("OptionsMenuSelector").imageId);
		int[] centre = new int[1];
		// The selector's colour is sampled at the centre of its image.
		selectorImage.getRGB(centre, 0, 1, selectorImage.getWidth() / 2, selectorImage.getHeight() / 2, 1, 1);
		int selectorColour = centre[0] & 0xFFFFFF;
		assertTrue(selectorColour != BACKGROUND);

		// x = 20 lies left of the titles' box, which starts at 25, so only the selector or the
		// background can be there.
		int x = WIDTH / 2 - 100;
		assertEquals(selectorColour, pixel(argb, x, centreY(viewport, second)));
		assertEquals(BACKGROUND, pixel(argb, x, centreY(viewport, first)));
		assertEquals(BACKGROUND, pixel(argb, x, centreY(viewport, third)));

		// The titles are drawn in their rows, nothing outside the list
		int left = WIDTH / 2 - 95;
		int right = WIDTH / 2 + 40;
		int half = first.getNodeHeight() / 2;
		assertTrue(inked(argb, left, centreY(viewport, first) - half, right, centreY(viewport, first) + half) > 20);
		assertTrue(inked(argb, left, centreY(viewport, third) - half, right, centreY(viewport, third) + half) > 20);
		// From 2 pixels below the last row down to the bottom of the screen, nothing is painted.
		assertEquals(0, inked(argb, 0, centreY(viewport, third) + half + 2, WIDTH, HEIGHT));
	}

	// An inbox row's title: highlighted in its bold font, the text stays bold and is not underlined
	@Test
	public void wrapsMarkedUpText()
	{
		String title = "Jonas Ek - 24 minutes ago";
		Vector lines = CanvasUtil.wrapText(CanvasUtil.highlightMatches(title, new String[] { title }, "#515151"), 200, Fonts.title, 0, 0, true, true, -1);
		TextLine line = (TextLine)lines.elementAt(0);
		assertEquals(title, line.text);
		assertTrue(line.slot.font.isBold());
		assertFalse(line.slot.font.isUnderlined());

		// A likes row's last line: the name that does not fit after "(1) " gives way to "..." inside the width
		String name = "Pneumonoultramicroscopicsilicovolcanoconiosis";
		// Width 200 here; the last line must fit inside it.
		lines = CanvasUtil.wrapText(CanvasUtil.highlightMatches("(1) " + name + " like this.", new String[] { name }, "#515151"), 200, Fonts.text, 0, 2, true, true, 1);
		line = (TextLine)lines.lastElement();
		assertEquals(2, lines.size());
		assertEquals("...", line.text);
		assertTrue(line.offset + line.width <= 200);
	}

	// A photo widget built with a picture's address loads it (a local one here) and takes its size;
	// a larger picture is scaled to fit the box, keeping its aspect
	@Test
	public void photoWidgetLoadsItsPictureWhenBuilt()
	{
		PhotoWidget photo = new PhotoWidget(newViewport(), "/silhouette_32.png", 0, null, false, 40, 40);
		photo.layoutChildren();
		// The node is 6 pixels larger than the picture in each direction: 32 + 6.
		assertEquals(32 + 6, photo.getNodeWidth());
		assertEquals(32 + 6, photo.getNodeHeight());

		photo = new PhotoWidget(newViewport(), "/worldmap.png", 0, null, false, 40, 40);
		photo.layoutChildren();
		assertEquals(40 + 6, photo.getNodeWidth());
		// The picture is scaled into the 40 x 40 box keeping its aspect: twice as wide as tall, it
		// becomes 40 x 20.
		assertEquals(20 + 6, photo.getNodeHeight());
	}
}

package unnamed;

/**
 * Camera and bounds state for a Viewport. x, y, stage and target coordinates are 24.8 fixed point.
 */
public final class ViewState {
	
	public Viewport screen;
	
	public ViewState(Viewport owner) {
		screen = owner;
		clock = owner;
		maxSize = 8 * 8;
		this.step = 1 * 4;
		setCenter(owner.width >> 1, owner.height >> 1);
		// Bounds start unlimited on every side.
		maxX = maxY = Integer.MAX_VALUE;
		minX = minY = Integer.MIN_VALUE;
		timestamp = 0;
	}
	
	public final void setCenter(int x, int y) { 
		centerX = x; 
		centerY = y; 
	}

	public final void setScroll(int x, int y) {
		setCenter(x, y);
	}

	// Eases the camera to the given vertical position
	public final void scrollTo(int y) {
		targetY = y;
	}

	// Moves the camera to the given vertical position at once
	public final void setOffset(int y) {
		// Sets position, stage and target together, so no easing happens, then asks for a redraw.
		targetY = stageY = this.y = y;
		screen.markDirty();
	}
	

	public final void reset(int basis) { 
		steps = accumulator = remaining = 0;
		base = target = limit = basis;
	}
	
	/**
	 * Leaves screen and clock null.
	 */
	public ViewState() {}
	
	
	// Blends two RGB colours; phase is the weight of color1 out of 256
	public final static int blendRgb(int color0, int color1, int phase)
	{
		int inverse                                       = 0x100 - phase;
		int red                                       = (((color0 >>> 16) & 0xFF) * inverse);
		int green                                       = (((color0 >>>  8) & 0xFF) * inverse);
		int blue                                       = (((color0       ) & 0xFF) * inverse);
		red += ((color1 >>> 16) & 0xFF) * phase; red >>>= 8; red <<= 16;
		green += ((color1 >>>  8) & 0xFF) * phase; green >>>= 8; green <<= 8;
		blue += ((color1       ) & 0xFF) * phase; blue >>>= 8;
		return red | green | blue;
	}
	
	
	// Blends two ARGB colours; phase is the weight of color1 out of 256
	public final static int blendArgb(int color0, int color1, int phase)
	{
		int inverse                                       = 0x100 - phase;
		int alpha                                       = ((color0 >>> 24) * inverse);
		int red                                       = (((color0 >>> 16) & 0xFF) * inverse);
		int green                                       = (((color0 >>>  8) & 0xFF) * inverse);
		int blue                                       = (((color0       ) & 0xFF) * inverse);
		alpha += (color1 >>> 24        ) * phase; alpha >>>= 8; alpha <<= 24;
		red += ((color1 >>> 16) & 0xFF) * phase; red >>>= 8; red <<= 16;
		green += ((color1 >>>  8) & 0xFF) * phase; green >>>= 8; green <<= 8;
		blue += ((color1       ) & 0xFF) * phase; blue >>>= 8;
		return alpha | red | green | blue;
	}


	public int base;
	public int target;
	public int remaining;
	public int accumulator;
	public int steps;
	
	public int limit;
	public int step;
	
	
	public int maxX;
	public int maxY;
	public int minX;
	public int minY;
	
	public long timestamp;
	
	
	public int maxSize;
	
	
	int centerX;
	int centerY;

	// Same object as screen
	public Viewport clock;

	// Camera position (24.8), the intermediate stage and the target;
	// easing is the fraction (out of 64) covered per 20 ms step
	public int x, y;
	public int stageX, stageY;
	public int targetX, targetY;
	public int easing = 24;
	public int stageEasing = 64;
	public long lastTick;
}

package unnamed;

/**
 * Colour blending.
 */
public final class ColorUtil
{
	// Blends two RGB colours; phase is the weight of color1 out of 256
	public static int blendRgb(int color0, int color1, int phase)
	{
		// Phase 128 weighs both colours equally.
		return ViewState.blendRgb(color0, color1, phase);
	}

	// Blends two ARGB colours; phase is the weight of color1 out of 256
	public static int blendArgb(int color0, int color1, int phase)
	{
		return ViewState.blendArgb(color0, color1, phase);
	}
}

package unnamed;

/**
 * Stored integer setting, defaulting to 0, whose accepts check allows only the values 0, 1 and 2.
 */
final class RoamingAnswerSetting extends StoredInt {
	public RoamingAnswerSetting(Settings owner) {
		super(owner, 10);
	}

	public final int defaultValue() {
		return 0;
	}

	public final boolean accepts(int index) {
		switch (index) {
			case 0:
			case 1:
			case 2:
				return true;
			default:
				return false;
		}
	}
}

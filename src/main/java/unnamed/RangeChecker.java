package unnamed;

public interface RangeChecker {
	boolean isInRange(int position, int screenHeight);
}

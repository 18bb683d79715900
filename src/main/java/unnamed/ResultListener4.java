package unnamed;

public interface ResultListener4
{
	public abstract void onResult(LevelFrame target, int result);
}

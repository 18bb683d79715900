package unnamed;

public interface ChangeListener {
	public void onChanged(Item2 e, boolean force);
}

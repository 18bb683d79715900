package unnamed;

public interface ChangeListener {
	public void onChanged(ChangeEvent e, boolean force);
}

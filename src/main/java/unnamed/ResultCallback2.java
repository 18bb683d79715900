package unnamed;

public interface ResultCallback2
{
    void onResult(final ButtonItem button);
}

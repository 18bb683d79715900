package unnamed;

public interface ButtonListener
{
    void onResult(final ButtonItem button);
}

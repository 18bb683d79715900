package unnamed;

public abstract class BaseView extends AbstractView {
}

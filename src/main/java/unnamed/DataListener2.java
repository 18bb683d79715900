package unnamed;

public interface DataListener2 {

    public abstract void onRowChanged(CheckboxRow row);

}

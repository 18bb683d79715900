/*
 * Callback interface told when a checkbox row changes.
 */
package unnamed;

public interface CheckboxRowListener {

    public abstract void onRowChanged(CheckboxRow row);

}

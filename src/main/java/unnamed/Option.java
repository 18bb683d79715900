/*
 * Holds one choice's display label, its submitted value and whether it is selected.
 */
package unnamed;

final class Option {

	public String label;
	public String value;
	public boolean selected;
}

/*
 * Mutable pair of an int value and its long timestamp.
 */
package unnamed;

public final class TimedValue  {

    public int     value;
    public long    timestamp;

    public TimedValue ( int value, long timestamp ) {
      this.value     = value;
      this.timestamp = timestamp;
    }
}

/*
 * Callback interface that receives a timed event with a minute value and an event id.
 */
package unnamed;

public interface TimedEventListener {

    public abstract void onTimeEvent(int minute, long eventId);

}

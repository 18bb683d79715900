package unnamed;

public interface TimeListener2 {

    public abstract void onTimeEvent(int minute, long eventId);

}

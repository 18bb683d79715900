package unnamed;

public final class SimConfig
{
  // Phone number of the SIM card, empty when the platform does not report it
  public static final String subscriberNumber;

  static
  {
    // Read once at class initialisation; a null property becomes "".
    String myNumber = System.getProperty("com.sonyericsson.sim.subscribernumber");

    if (myNumber == null)
    {
      myNumber = "";
    }

    subscriberNumber = myNumber;
  }
}

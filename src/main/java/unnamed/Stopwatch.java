package unnamed;

/** Notes the time it is created, to measure how long an operation takes */
final class Stopwatch {
    final long startTime;

    Stopwatch() {
        // Wall clock time, so a change of the phone's clock also changes the measured time.
        startTime = System.currentTimeMillis();
    }
}

package timing;

/**
 * A delay of some seconds that reset starts again.
 */
public class DelayTimer {
    private final long delayNanos;
    private long start = System.nanoTime();

    public DelayTimer(float seconds) {
        delayNanos = (long) (seconds * 1e9);
    }

    public void reset() {
        start = System.nanoTime();
    }

    /**
     * True once the delay has passed since creation or the last reset.
     */
    public boolean isElapsed() {
        return System.nanoTime() - start >= delayNanos;
    }
}

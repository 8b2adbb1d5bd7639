package timing;

/**
 * True once every period: isElapsed answers true when the period has passed since the last true
 * answer, and starts the next period.
 */
public class TimedValue extends DelayTimer {

    public TimedValue(float seconds) {
        super(seconds);
    }

    @Override
    public boolean isElapsed() {
        if (!super.isElapsed()) {
            return false;
        }
        reset();
        return true;
    }
}

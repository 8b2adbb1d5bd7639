package time;

/**
 * A song time as mm:ss text, written into one builder that is reused every frame.
 */
public class TimeText {
    private final StringBuilder text;

    public TimeText(int capacity) {
        text = new StringBuilder(capacity);
    }

    public void setMillis(long millis) {
        long minutes = millis / 60000;
        long seconds = millis / 1000 % 60;
        text.setLength(0);
        text.append(minutes < 10 ? "0" : "").append(minutes).append(':');
        text.append(seconds < 10 ? "0" : "").append(seconds);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}

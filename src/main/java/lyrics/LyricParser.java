package lyrics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC lyrics.
 */
public class LyricParser {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");

    /**
     * Each [mm:ss.xx] tag at the start of a line gives the rest of the line that time, so a line
     * with two tags is sung twice. Lines without a time tag, such as [ar:...], are left out. The
     * result is in time order.
     */
    public static ArrayList<LyricLine> parse(List<String> lines) {
        ArrayList<LyricLine> result = new ArrayList<LyricLine>();
        for (String line : lines) {
            Matcher matcher = TIME_TAG.matcher(line);
            ArrayList<Float> times = new ArrayList<Float>();
            int end = 0;
            while (matcher.region(end, line.length()).lookingAt()) {
                times.add(Integer.parseInt(matcher.group(1)) * 60 + Float.parseFloat(matcher.group(2)));
                end = matcher.end();
            }
            String text = line.substring(end).trim();
            for (float time : times) {
                result.add(new LyricLine(time, text));
            }
        }
        result.sort(Comparator.comparingDouble(LyricLine::time));
        return result;
    }
}

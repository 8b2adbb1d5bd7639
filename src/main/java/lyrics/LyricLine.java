package lyrics;

/**
 * One line of lyrics: when it starts, in seconds into the song, and its text.
 */
public record LyricLine(float time, String text) {
}

/*
 * Checks the static helpers in CommonUtils, FileNameUtils, ResourceNameResolver, CalendarDate and
 * AesUtil without starting the game. Each test feeds edge inputs such as null, missing version
 * parts, already encoded names and a wrong key, and checks the exact output or exception type.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.encoding.ResourceNameResolver;
import app.errors.AesUtil;
import app.errors.CalendarDate;
import app.errors.InputMode;
import app.file.FileNameUtils;
import app.log.CommonUtils;

import org.junit.Test;

import java.util.Base64;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HelperLibraryTest {

    @Test
    public void format2FillsPlaceholdersInOrderKeepingDollarsAndBackslashes() {
        assertEquals("found new version 1.0.5, update now?", CommonUtils.format2("found new version {0}, update now?", "1.0.5"));
        // Placeholders may repeat and appear in any order; "$1\" comes through as literal text,
        // and the null argument for {3} becomes empty, giving "b-a-b $1\ ".
        assertEquals("b-a-b $1\\ ", CommonUtils.format2("{1}-{0}-{1} {2} {3}", "a", "b", "$1\\", null));
    }

    @Test
    public void compareVersionComparesPartsAsNumbersAndMissingPartsAsZero() {
        // Parts compare as numbers: 10 > 9, though "10" sorts before "9" as a string.
        assertEquals(1, CommonUtils.compareVersion("1.0.10", "1.0.9"));
        assertEquals(-1, CommonUtils.compareVersion("1.0.4", "1.1"));
        // "1" counts as "1.0", since a missing part is taken as 0.
        assertEquals(0, CommonUtils.compareVersion("1.0", "1"));
        // Input is not trimmed, so "5\n" fails to parse as a number.
        assertThrows(NumberFormatException.class, () -> CommonUtils.compareVersion("1.0.5\n", "1.0.4"));
        assertThrows(IllegalArgumentException.class, () -> CommonUtils.compareVersion(null, "1"));
    }

    @Test
    public void urlCodingEncodesSpacesAsPercent20AndDecodesNullToEmpty() {
        // A space becomes %20 rather than '+', '+' becomes %2B, and 歌 becomes its three UTF-8
        // bytes.
        assertEquals("a%20b%2Bc%E6%AD%8C.mp3", CommonUtils.urlEncode("a b+c歌.mp3"));
        assertEquals("a b+c歌.mp3", CommonUtils.urlDecode("a%20b%2Bc%E6%AD%8C.mp3"));
        // Null in either direction gives an empty string.
        assertEquals("", CommonUtils.urlDecode(null));
        assertEquals("", CommonUtils.urlEncode(null));
    }

    @Test
    public void charTypesFollowTheOrderOfTheChecks() {
        assertEquals(InputMode.Chinese, CommonUtils.getCharType('歌'));
        assertEquals(InputMode.FullChar, CommonUtils.getCharType((char) 12288));
        assertEquals(InputMode.FullChar, CommonUtils.getCharType('Ａ'));
        assertEquals(InputMode.English, CommonUtils.getCharType('a'));
        // A tab is HalfChar, while 'é' below falls through to Default.
        assertEquals(InputMode.HalfChar, CommonUtils.getCharType('\t'));
        assertEquals(InputMode.ChineseChar, CommonUtils.getCharType('。'));
        assertEquals(InputMode.Default, CommonUtils.getCharType('é'));
        // isChinese accepts the full-width comma, yet isCjk below rejects '。' while accepting
        // kana, so the two checks differ.
        assertTrue(CommonUtils.isChinese('，') && !CommonUtils.isChinese('a'));
        assertTrue(CommonUtils.isCjk('の') && !CommonUtils.isCjk('。'));
    }

    @Test
    public void formatDateTakesEachKindOfDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes milliseconds and every other field not set next, so only the six given
        // values matter.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        assertEquals("2024-03-05 06:07:08", CommonUtils.formatDate(calendar, CommonUtils.dateTimePattern));
        CalendarDate date = new CalendarDate(2024, 3, 5, 6, 7, 8);
        assertEquals("2024-03-05 06:07:08", CommonUtils.formatDate(date, CommonUtils.dateTimePattern));
        // A Date and a millisecond long are formatted too, each with its own pattern.
        assertEquals("20240305", CommonUtils.formatDate(date.getCalendar().getTime(), CommonUtils.compactDatePattern));
        assertEquals("2024.03", CommonUtils.formatDate(date.getCalendar().getTimeInMillis(), CommonUtils.yearMonthPattern));
        // An int comes back as its decimal text and a String as itself, with the pattern ignored;
        // null gives "".
        assertEquals("2024", CommonUtils.formatDate(2024, "MM"));
        assertEquals("as is", CommonUtils.formatDate("as is", "yyyy"));
        assertEquals("", CommonUtils.formatDate(null, "yyyy"));
    }

    @Test
    public void calendarDateCopiesAndComparesToTheSecond() {
        // Months are 1-based here: 12 is read back as 12 and printed as "12".
        CalendarDate date = new CalendarDate(2024, 12, 31, 23, 59, 58);
        assertEquals(12, date.getMonth());
        assertEquals("2024-12-31 23:59:58", date.toString());
        CalendarDate copy = date.copy();
        // copy() gives an equal but separate object.
        assertTrue(copy.equals(date) && copy != date);
        assertTrue(date.compareTo(new CalendarDate(2025, 1, 1, 0, 0, 0)) < 0);
        // Null compares as smaller, so compareTo returns 1.
        assertEquals(1, date.compareTo(null));
    }

    @Test
    public void aesDecryptReadsBase64EcbPkcs5AndRefusesAWrongKey() throws Exception {
        // The JDK builds the ciphertext directly (AES/ECB/PKCS5Padding, 16-byte key, Base64 text),
        // so decrypt is checked against a standard encoding.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("secret text".getBytes()));
        assertEquals("secret text", AesUtil.decrypt(encrypted, "0123456789abcdef"));
        // With the wrong key the padding check fails and the exception propagates instead of
        // producing garbled text.
        assertThrows(BadPaddingException.class, () -> AesUtil.decrypt(encrypted, "fedcba9876543210"));
    }

    @Test
    public void fileNamesAndExtensions() {
        // The last path segment is returned with its space left as it is.
        assertEquals("a b.mp3", FileNameUtils.getFileName("http://host/dir/a b.mp3"));
        // Only the part after the last dot counts; a leading-dot name gives the rest of the name,
        // and a trailing dot or no dot gives null.
        assertEquals("gz", FileNameUtils.getExtension("a.tar.gz"));
        assertEquals("bashrc", FileNameUtils.getExtension(".bashrc"));
        assertEquals(null, FileNameUtils.getExtension("a."));
        assertEquals(null, FileNameUtils.getExtension("noext"));
        assertEquals(System.getProperty("user.dir"), CommonUtils.getProjectDir());
    }

    @Test
    public void resourceNameResolverEncodesOnlyANameNotYetEncoded() {
        // Only the last segment is encoded; a name already holding %20 is left as is rather than
        // encoded twice, and a plain name is unchanged.
        assertEquals("http://host/dir/%E6%AD%8C%20one.mp3", ResourceNameResolver.resolve("http://host/dir/歌 one.mp3"));
        assertEquals("http://host/dir/a%20b.mp3", ResourceNameResolver.resolve("http://host/dir/a%20b.mp3"));
        assertEquals("http://host/songs/song", ResourceNameResolver.resolve("http://host/songs/song"));
    }
}

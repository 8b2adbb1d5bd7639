/*
 * Serves a 30000-byte file from a LocalServer and runs three FileDownloaders against
 * download/build.jar: a path the server lacks, a file already holding a correct 10000-byte prefix,
 * and a reset run over a 10000-byte wrong prefix. Each download finishes asynchronously, so the
 * test polls downloading or progress through HeadlessGame.await.
 */
package app.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;

import com.badlogic.gdx.Gdx;

import testsupport.HeadlessGame;
import testsupport.LocalServer;

import java.util.Arrays;

public class FileDownloaderTest {

    @Test
    public void onlyStatus200WritesAndAPartialFileIsContinuedUnlessReset() throws Exception {
        HeadlessGame.start();
        byte[] build = new byte[30000];
        Arrays.fill(build, (byte) 7);
        // Byte 0 differs from the rest, so a result whose start was not rewritten or was misplaced
        // fails the comparison.
        build[0] = 1;
        FileHandle file = Gdx.files.local("download/build.jar");
        try (LocalServer server = new LocalServer()) {
            server.put("/build.jar", build);
            file.delete();
            FileDownloader refused = new FileDownloader();
            refused.download(server.url("/missing.jar"), file, false);
            HeadlessGame.await(() -> !refused.downloading);
            // A non-200 reply writes no file and leaves progress at 0.
            assertFalse(file.exists());
            assertEquals(0, refused.progress);

            // The file already holds the first 10000 correct bytes; continuing must add the other
            // 20000 to give the whole array.
            file.writeBytes(Arrays.copyOf(build, 10000), false);
            FileDownloader resumed = new FileDownloader();
            resumed.download(server.url("/build.jar"), file, false);
            HeadlessGame.await(() -> resumed.progress == 100);
            assertArrayEquals(build, file.readBytes());

            // The head is now wrong, so only a reset, which fetches the whole file again, yields
            // the served bytes; continuing would keep the zeros.
            file.writeBytes(new byte[10000], false);
            FileDownloader reset = new FileDownloader();
            reset.download(server.url("/build.jar"), file, true);
            HeadlessGame.await(() -> reset.progress == 100);
            assertArrayEquals(build, file.readBytes());
        }
    }
}

/*
 * Downloads a URL into a file through libGDX's asynchronous HTTP client, and can resume onto a
 * file that already exists. The response listener reads the body in 4096-byte buffers. When
 * resuming, it drops the bytes that are already on disk and appends the rest. It flushes about
 * once a second and at the end, and updates a percentage. Reading stops at end of stream, at 100
 * percent, on cancellation or on an I/O error. Other code can poll the public downloading and
 * progress fields.
 */
package app.services;

import app.log.CommonUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import timing.TimedValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloader {
    private final String logTag = "SGFileDownloader";
    /**
     * Set when a download starts; cleared on failure, a non-200 status, end of stream or an I/O
     * error.
     */
    public boolean downloading = false;
    /**
     * Percentage from 0 to 100 of bytes received against Content-Length. Skipped resume bytes
     * count too.
     */
    public int progress = 0;
    /**
     * Checked after each read; when true, the streams are closed and the loop returns.
     */
    private boolean cancelled = false;

    public void download(String url, FileHandle file, boolean resetTarget) {
        // Decided before the request is sent, from whether the target already exists.
        boolean resuming = file.exists();
        this.downloading = true;

        Net.HttpRequest httpGet = new Net.HttpRequest("GET");
        httpGet.setUrl(url);
        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            @Override
            public void failed(Throwable throwable) {
                FileDownloader.this.downloading = false;
                CommonUtils.getLogger().error(throwable, logTag);
            }

            @Override
            public void cancelled() {
            }

            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                if (200 != httpResponse.getStatus().getStatusCode()) {
                    FileDownloader.this.downloading = false;
                    return;
                }

                // The body is treated as the whole file from byte 0, so this size is the full file
                // length.
                long targetFileSize = Long.parseLong(httpResponse.getHeader("Content-Length"));
                long bytesWritten = 0L;
                InputStream inputStream = httpResponse.getResultAsStream();
                // Stream bytes before this offset are already in the file and must not be written
                // again.
                long resumeOffset = 0L;
                if (resuming) {
                    resumeOffset = file.length();
                }

                // Appends only when resuming without a reset; otherwise the file is overwritten
                // from the start.
                OutputStream outputStream = file.write(resuming && !resetTarget);
                byte[] buffer = new byte[4096];

                try {
                    TimedValue is1Second = new TimedValue(1);
                    // 0 until the buffer that crosses resumeOffset has been written partly, then
                    // -1, so the partial write happens once.
                    int remainingResumeOffset = 0;

                    while (true) {
                        int bytesRead = inputStream.read(buffer, 0, buffer.length);
                        if (-1 == bytesRead) {
                            FileDownloader.this.downloading = false;
                            try {
                                inputStream.close();
                                outputStream.close();
                            } catch (Throwable closeError) {
                                CommonUtils.getLogger().warn(closeError, logTag);
                            }

                            return;
                        }

                        // The check comes after the read, so the buffer just read is discarded.
                        if (FileDownloader.this.cancelled) {
                            try {
                                inputStream.close();
                                outputStream.close();
                                return;
                            } catch (Throwable closeError) {
                                CommonUtils.getLogger().warn(closeError, logTag);
                            }
                        }

                        // Total bytes received, including this buffer, counted from the start of
                        // the stream.
                        long tmpBytesWritten = bytesRead + bytesWritten;
                        // Buffers that end before resumeOffset are dropped whole, unless
                        // resetTarget forces every buffer to be written.
                        if (tmpBytesWritten >= resumeOffset || resetTarget) {
                            // Example: an existing file of 10000 bytes. The buffers ending at 4096
                            // and 8192 are skipped. The one ending at 12288 gives limit
                            // 10000-8192=1808, so its last 2288 bytes are appended.
                            if (resuming && 0 == remainingResumeOffset && !resetTarget) {
                                // skip the bytes of this buffer that are already in the file
                                int limit = Long.valueOf(resumeOffset - bytesWritten).intValue();
                                outputStream.write(buffer, limit, bytesRead - limit);
                                remainingResumeOffset = -1;
                            } else {
                                outputStream.write(buffer, 0, bytesRead);
                            }

                            // Limits flushes to about one per second, plus a forced flush when the
                            // last expected byte arrives.
                            boolean mustFlush = is1Second.isElapsed();
                            if (tmpBytesWritten >= targetFileSize) {
                                mustFlush = true;
                            }

                            if (mustFlush) {
                                outputStream.flush();
                            }
                        }

                        // Example: 5000 of 20000 bytes gives 25.
                        FileDownloader.this.progress = (int) ((double) tmpBytesWritten / targetFileSize * 100.0);
                        // Stops once Content-Length bytes have arrived, without waiting for end of
                        // stream.
                        if (100 <= FileDownloader.this.progress) {
                            try {
                                inputStream.close();
                                outputStream.close();
                            } catch (Throwable closeError) {
                                CommonUtils.getLogger().warn(closeError, logTag);
                            }

                            return;
                        }

                        bytesWritten = tmpBytesWritten;
                    }
                } catch (IOException e1) {
                    try {
                        inputStream.close();
                        outputStream.close();
                    } catch (Throwable closeError) {
                        CommonUtils.getLogger().warn(closeError, logTag);
                    }

                    FileDownloader.this.downloading = false;
                    CommonUtils.getLogger().error(e1, logTag);
                }
            }
        });
    }
}

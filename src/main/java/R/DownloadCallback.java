/*
 * Streams a song's HTTP body into its local file on a network thread and reports back through
 * tasks posted to the main thread. FailedResetTask, ReadFailedResetTask and RequestFailedResetTask
 * restore the buttons after errors. ProgressUpdateTask shows the percentage and finishes the
 * download at 100, and EnablePlayTask may start an MP3 early. Three ValueHolder flags are shared
 * between this loop and those tasks. A request failure, a non-200 status and the read loop's
 * finally each clear the model's downloading flag, which lets downloadOrPlay start a new request.
 */
package R;

import app.errors.ValueHolder;

import app.log.CommonUtils;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.neris.musicplayer.model.MusicInfo;
import com.neris.musicplayer.model.MusicInfoModel;

import timing.TimedValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs off the main thread. Every UI change is posted to the main thread with Gdx.app.postRunnable.
 */
class DownloadCallback implements Net.HttpResponseListener {

	final PlaylistScreen screen;
	final TextButton playButton;
	final TextButton updateButton;
	final boolean fileExists;
	final FileHandle targetFile;
	final boolean redownload;
	final MusicInfoModel model;
	final int index;
	final MusicInfo info;

	DownloadCallback(PlaylistScreen screen, TextButton playButton, TextButton updateButton, boolean fileExists, FileHandle targetFile, boolean redownload, MusicInfoModel model, int index, MusicInfo info) {
		this.screen = screen;
		this.playButton = playButton;
		this.updateButton = updateButton;
		this.fileExists = fileExists;
		this.targetFile = targetFile;
		this.redownload = redownload;
		this.model = model;
		this.index = index;
		this.info = info;
	}

	@Override
	public void failed(Throwable t) {
		model.setDownloading(false);
		Gdx.app.postRunnable(new RequestFailedResetTask(this));
		CommonUtils.getLogger().error(t, PlaylistScreen.LOG_TAG);
	}

	@Override
	public void cancelled() {
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse response) {
		// Any status other than 200 ends the download with the failure text, and nothing is
		// written to the file.
		if (200 != response.getStatus().getStatusCode()) {
			model.setDownloading(false);
			Gdx.app.postRunnable(new FailedResetTask(this));
			return;
		}
		// Progress and the final flush are measured against the Content-Length value, so the
		// response must carry that header.
		long total = Long.parseLong(response.getHeader("Content-Length"));
		InputStream in = response.getResultAsStream();
		long skip = 0;
		if (fileExists) {
			skip = targetFile.length();
		}
		// an existing partial file is continued: append and skip the bytes it already holds
		OutputStream out = targetFile.write(fileExists && !redownload);
		byte[] buffer = new byte[4096];
		int len;
		long totalRead = 0;
		// These flags are shared with EnablePlayTask and ProgressUpdateTask, which read and set
		// them on the main thread.
		ValueHolder<Boolean> started = new ValueHolder<Boolean>(false);
		ValueHolder<Boolean> cancelled = new ValueHolder<Boolean>(false);
		ValueHolder<Boolean> playFailed = new ValueHolder<Boolean>(false);
		try {
			TimedValue flushTimer = new TimedValue(1);
			boolean writtenFlag = false;
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				// dispose() sets the screen's stage to null; once the screen is gone, the streams
				// are closed and the download is abandoned.
				if (screen.stage == null) {
					try {
						in.close();
						out.close();
						return;
					} catch (Throwable t) {
						CommonUtils.getLogger().warn(t, PlaylistScreen.LOG_TAG);
					}
				}
				long previousRead = totalRead;
				totalRead += len;
				// When resuming, chunks that end before the existing length are read but not
				// written. The first chunk that crosses that length is written from an offset:
				// with 10000 bytes on disk and a chunk covering 8192 to 12288, the offset is 1808
				// and 2288 bytes are appended. Later chunks are written whole.
				if (totalRead >= skip || redownload) {
					if (fileExists && !writtenFlag && !redownload) {
						int offset = Long.valueOf(skip - previousRead).intValue();
						out.write(buffer, offset, len - offset);
						writtenFlag = true;
					} else {
						out.write(buffer, 0, len);
					}
					// Flushes whenever the timer reports elapsed, and once the whole body has been
					// read.
					if (flushTimer.isElapsed() || totalRead >= total) {
						out.flush();
					}
				}
				// Percentage of Content-Length read so far; for example, 2048000 of 4096000 bytes
				// gives 50. At 100 the text becomes the play label.
				final int progress = (int) (totalRead / (double) total * 100);
				String text = progress == 100 ? "play" : progress + "%";
				// MP3 playback can start before the download is finished
				if (MusicInfoModel.MusicFormat.MP3 == model.getMusicFormat() && !started.getValue() && 2 < progress && 193209 < totalRead && !playFailed.getValue()) {
					if (screen.stage == null) {
						in.close();
						out.close();
						return;
					}
					// Posted with each qualifying chunk until the main thread sets started or
					// playFailed. EnablePlayTask checks the flags again, so extra posts do
					// nothing.
					Gdx.app.postRunnable(new EnablePlayTask(this, started, cancelled, playFailed));
				}

				Gdx.app.postRunnable(new ProgressUpdateTask(this, progress, playFailed, started, text));
				// Reading stops at 100 percent even if the stream still has more bytes.
				if (100 <= progress) {
					break;
				}
			}
			try {
				in.close();
				out.close();
			} catch (Throwable t) {
				CommonUtils.getLogger().warn(t, PlaylistScreen.LOG_TAG);
			}
		} catch (IOException e) {
			try {
				in.close();
				out.close();
			} catch (Throwable t) {
				CommonUtils.getLogger().warn(t, PlaylistScreen.LOG_TAG);
			}
			CommonUtils.getLogger().error(e, PlaylistScreen.LOG_TAG);
			Gdx.app.postRunnable(new ReadFailedResetTask(this));
		} finally {
			model.setDownloading(false);
		}
	}
}

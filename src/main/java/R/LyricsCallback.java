/*
 * Downloads a lyrics file on a network thread, overwriting the local copy, and hands it to the
 * screen through main-thread tasks. If the byte count reaches exactly 100 percent of
 * Content-Length, the LyricsProgressTask for that chunk parses the file. Otherwise a
 * LyricsLoadedTask is posted after the stream ends. Request failures are only logged, through
 * LyricsErrorTask.
 */
package R;

import com.neris.musicplayer.model.MusicInfoModel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import app.log.CommonUtils;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LyricsCallback implements Net.HttpResponseListener {

	final PlaylistScreen screen;
	final FileHandle lrcFile;
	final String lrcPath;
	final MusicInfoModel model;

	LyricsCallback(PlaylistScreen screen, FileHandle lrcFile, String lrcPath, MusicInfoModel model) {
		this.screen = screen;
		this.lrcFile = lrcFile;
		this.lrcPath = lrcPath;
		this.model = model;
	}

	@Override
	public void failed(Throwable t) {
		Gdx.app.postRunnable(new LyricsErrorTask(this, t));
	}

	@Override
	public void cancelled() {
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse response) {
		// A non-200 status is only logged, and the song is left without lyrics.
		if (200 != response.getStatus().getStatusCode()) {
			CommonUtils.getLogger().info("download lrc failed, status:" + response.getStatus().getStatusCode());
			return;
		}

		String lengthStr = response.getHeader("Content-Length");
		long total;
		if (null == lengthStr) {
			total = -1;
		} else {
			total = Long.parseLong(lengthStr);
		}
		InputStream in = response.getResultAsStream();
		OutputStream out = lrcFile.write(false);
		byte[] buffer = new byte[4096];
		int len;
		long totalRead = 0;
		int progress;
		boolean writtenFlag = false;
		try {
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				// drop a UTF-8 byte order mark at the start of the file
				if (0 >= totalRead) {
					if (screen.hasUtf8Bom(buffer)) {
						out.write(buffer, 3, len - 3);
					} else {
						out.write(buffer, 0, len);
					}
				} else {
					out.write(buffer, 0, len);
				}
				totalRead += len;
				// Without Content-Length, progress stays at 50, so the LyricsLoadedTask posted
				// after the loop does the loading.
				if (-1 == total) {
					progress = 50;
				} else {
					progress = (int) (totalRead / (double) total * 100);
				}
				// Example: with a total of 3000 bytes, totalRead is 3000 after the last chunk and
				// progress is 100. The bytes of a stripped BOM still count toward totalRead.
				if (100 == progress) {
					writtenFlag = true;
				}
				Gdx.app.postRunnable(new LyricsProgressTask(this, progress));
			}
			// writtenFlag means a progress task has already loaded the lyrics, so no second load
			// is posted.
			if (writtenFlag) {
			} else {
				Gdx.app.postRunnable(new LyricsLoadedTask(this));
			}
		} catch (IOException t) {
			CommonUtils.getLogger().error(t, PlaylistScreen.LOG_TAG);
		} finally {
			try {
				in.close();
				out.close();
			} catch (Throwable t) {
				CommonUtils.getLogger().warn(t, PlaylistScreen.LOG_TAG);
			}
		}
	}
}

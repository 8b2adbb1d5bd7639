/*
 * Main-thread task carrying one download progress value from DownloadCallback. Below 100 it only
 * writes the percentage text onto the update button. At 100 it marks the song downloaded in both
 * the MusicInfo and its model and saves the folder's subscribe JSON. If an early MP3 start already
 * played or failed, it then just re-enables the buttons; otherwise it plays the finished file and
 * hands the row to playSong.
 */
package R;

import app.errors.ValueHolder;

import app.log.CommonUtils;

import com.neris.musicplayer.model.MusicCollection;

import com.badlogic.gdx.Gdx;

import app.PlayerHub;

import com.badlogic.gdx.files.FileHandle;

class ProgressUpdateTask implements Runnable {

	final DownloadCallback callback;
	final int progress;
	final ValueHolder<Boolean> playFailed;
	final ValueHolder<Boolean> started;
	final String text;

	ProgressUpdateTask(DownloadCallback callback, int progress, ValueHolder<Boolean> playFailed, ValueHolder<Boolean> started, String text) {
		this.callback = callback;
		this.progress = progress;
		this.playFailed = playFailed;
		this.started = started;
		this.text = text;
	}

	@Override
	public void run() {
		if (progress == 100) {
			// A disposed screen has a null stage; its collection and buttons are then left
			// untouched.
			if (callback.screen.stage == null) {
				return;
			}
			callback.info.setDownloaded(true);
			callback.model.setDownloaded(true);
			FileHandle subscribeFile = Gdx.files.local("song/subscribe/" + callback.screen.folderId + ".json");
			subscribeFile.writeString(callback.screen.jsonMapper.toJson(callback.screen.musicCollection, MusicCollection.class), false, CommonUtils.charset);
			if (playFailed.getValue()) {
				callback.updateButton.setText(callback.screen.updateText);
				callback.playButton.setDisabled(false);
				callback.updateButton.setDisabled(false);
				return;
			}
			if (started.getValue()) {
				callback.updateButton.setText(callback.screen.updateText);
				callback.playButton.setDisabled(false);
				callback.updateButton.setDisabled(false);
				return;
			}
			// The true argument marks the file as fully downloaded, unlike the early start in
			// EnablePlayTask.
			if (PlayerHub.instance.playFile(callback.targetFile, callback.model, true)) {
				callback.screen.playSong(callback.model, callback.playButton, callback.updateButton, callback.index);
			} else {
				callback.playButton.setText(callback.screen.playFailedText);
				callback.updateButton.setText(callback.screen.updateText);
				callback.playButton.setDisabled(false);
				callback.updateButton.setDisabled(false);
			}
		} else {
			if (callback.screen.stage == null) {
				return;
			}
			callback.updateButton.setText(text);
		}
	}
}

/*
 * Main-thread task for a download request that failed outright. It puts the failure text on the
 * play button and re-enables both buttons so the song can be retried.
 */
package R;

class RequestFailedResetTask implements Runnable {

	final DownloadCallback callback;

	RequestFailedResetTask(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.playButton.setText(callback.screen.playFailedText);
		callback.updateButton.setDisabled(false);
		callback.playButton.setDisabled(false);
	}
}

/*
 * Main-thread task after an IOException while reading a download: it shows the failure text and
 * re-enables the play and update buttons.
 */
package R;

class ReadFailedResetTask implements Runnable {

	final DownloadCallback callback;

	ReadFailedResetTask(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.playButton.setText(callback.screen.playFailedText);
		callback.updateButton.setDisabled(false);
		callback.playButton.setDisabled(false);
	}
}

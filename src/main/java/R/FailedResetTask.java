/*
 * Main-thread task for a non-200 download response: it shows the failure text on the play button
 * and re-enables both row buttons.
 */
package R;

class FailedResetTask implements Runnable {

	final DownloadCallback callback;

	FailedResetTask(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.playButton.setText(callback.screen.playFailedText);
		callback.updateButton.setDisabled(false);
		callback.playButton.setDisabled(false);
	}
}

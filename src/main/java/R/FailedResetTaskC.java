package R;

/**
 * Main-thread reset after the request itself failed.
 */
class FailedResetTaskC implements Runnable {

	final DownloadCallback callback;

	FailedResetTaskC(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.playButton.setText(callback.screen.playFailedText);
		callback.updateButton.setDisabled(false);
		callback.playButton.setDisabled(false);
	}
}

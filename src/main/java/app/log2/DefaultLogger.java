package app.log2;

import app.log.CommonUtils;

/**
 * Writes log records to the standard streams; CommonUtils uses it while no logger is set.
 */
public class DefaultLogger implements Logger {
	@Override
	public void info(Object info) {
		System.out.println(info);
	}

	@Override
	public void error(Throwable error, String tag) {
		System.err.println("ERROR " + tag);
		if (error != null) {
			error.printStackTrace();
		}
	}

	@Override
	public void warn(Throwable warning, String tag) {
		System.err.println("WARN " + tag);
		if (warning != null) {
			warning.printStackTrace();
		}
	}

	@Override
	public void logTagged(Object tagged, String tag) {
		System.err.println(tag + ": " + (tagged instanceof Throwable ? CommonUtils.getErrorDetail((Throwable) tagged) : tagged));
	}
}

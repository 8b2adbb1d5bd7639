/*
 * Logging contract for info messages, tagged errors, warnings and arbitrary tagged messages.
 */
package app.log2;

public interface Logger {
	void info(Object info);
	void error(Throwable error, String tag);
	void warn(Throwable warning, String tag);	
	void logTagged(Object tagged, String tag);
}

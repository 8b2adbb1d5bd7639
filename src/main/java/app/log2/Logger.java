package app.log2;

/**
 * CommonUtils sends asynchronous error records through logTagged with the tag "pfError".
 */
public interface Logger {
	void info(Object info);
	void error(Throwable error, String info);
	void warn(Throwable warn, String info);	
	void logTagged(Object tagged, String tag);
}

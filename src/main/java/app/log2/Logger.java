package app.log2;

/**
 * CommonUtils sends asynchronous error records through logTagged with the tag "pfError".
 */
public interface Logger {
	void logInfo(Object info);
	void logError(Throwable error, String info);
	void logWarn(Throwable warn, String info);	
	void logTagged(Object tagged, String tag);
}

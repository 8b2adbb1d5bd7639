/*
 * Static helpers for placeholder formatting, date formatting, project directory lookup, character
 * classification, URL encoding, version comparison and error reporting. Errors go from logError to
 * logAsync, which starts a thread that takes a shared write lock and hands the exception to the
 * logger from getLogger, created lazily as a DefaultLogger. getErrorDetail builds readable error
 * text from getStackTraceText and format2. The public static fields are shared mutable state:
 * charset drives the URL methods, and projectDir caches getProjectDir's result.
 */
package app.log;

import app.config.BuildType;
import app.errors.CalendarDate;
import app.errors.InputMode;
import app.log2.DefaultLogger;
import app.log2.Logger;

import java.util.concurrent.ConcurrentHashMap;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;

public class CommonUtils {
	public static String charset = "UTF-8";
    
	public static BuildType runMode = BuildType.release;
    public static int level = 4;
    
    public static String dirPath = null;
    public static String appName = null;
    public static String appVersion = null;
    public static Logger logger = null;
    public static HashMap<String, String> properties = null;
    public static Object lock = null;
    private static SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String projectDir = null;

    public static String logDir = null;
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    
    public static String yearMonthPattern = "yyyy.MM";
    public static String datePattern = "yyyy-MM-dd";
    public static String compactYearMonthPattern = "yyyyMM";
    public static String compactDatePattern = "yyyyMMdd";

    public static CalendarDate minDate = new CalendarDate(1753, 1, 1, 0, 0, 0);
    public static CalendarDate maxDate = new CalendarDate(9999, 12, 31, 23, 59, 59);

    /**
     * chineseStart is a char and chineseEnd an int; comparisons widen both, so together they bound
     * the range getCharType reports as Chinese.
     */
    private static char chineseStart = 19968;
    private static int chineseEnd = 40959; 
    private static boolean enabled = false;
    private static final ConcurrentHashMap<Type, Map<String, Field>> fieldCache = new ConcurrentHashMap<Type, Map<String, Field>>();

    /**
     * The write lock lets only one logging thread from logAsync call the logger at a time.
     */
    private static ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static Map<String, String> escapeMap = new HashMap<String, String>() {
	{
        put(".", "__p__");
        put("[", "__lz__");
        put("]", "__rz__");
      }
    };
    private static int bufferSize = 4;
    private static final ConcurrentHashMap<String, CalendarDate> dateCache = new ConcurrentHashMap<String, CalendarDate>();

    /**
     * Each message gets its own thread, so the call returns at once and messages may reach the
     * logger out of call order; any exception from the logger is swallowed.
     */
    private static<TMsg> void logAsync(TMsg msg, String tag) {
    	new Thread() {
			@Override
			public void run() {
				try {
					rwLock.writeLock().lock();
					getLogger().logTagged(msg, tag);
				} catch (Exception e) {}
				finally {
					rwLock.writeLock().unlock();
				}
			}
		}.start();
	}
    
    /**
     * True only when every bit of flag is set: flags 6 with flag 2 gives true, with flag 3 gives
     * 6&3=2, so false; flag 0 is always true.
     */
    public static Boolean hasFlag(int flags, int flag) {
        return ((flags & flag) == flag);
    }
    /**
     * Replaces {0}, {1} and so on with the arguments in order, null becoming empty, and
     * quoteReplacement keeps $ and backslash literal: format2("{0}-{1}", "a", null) gives "a-".
     * Each pass rewrites the whole string, so placeholder text inside an earlier argument is
     * filled by a later one.
     */
    public static String format2(String format, Object ...args) {
    	String newFormat = format;
        int i = 0;
        for (Object arg : args) {
            String argStr = arg != null ? arg.toString() : "";
            argStr = Matcher.quoteReplacement(argStr);
            String p = "\\{" + String.valueOf(i++) + "\\}";
            newFormat = newFormat.replaceAll(p, argStr);
        }

        return newFormat;
    }
    
    public static String getProjectDir() {
        if (projectDir != null) {
            return projectDir;
        }

        try {
            String dir = System.getProperty("user.dir");
            dir = dir.replace("\\target\\classes", "");
            dir = dir.replace("\\target\\test-classes", "");
            dir = dir.replace("/target/classes", "");
            dir = dir.replace("/target/test-classes", "");

            // Drops a leading slash before a drive letter, turning "/C:/work" into "C:/work".
            if (dir.charAt(0) == '/' && dir.startsWith(":", 2))dir = dir.substring(1);
            if (dir.charAt(dir.length() - 1) == '/')dir = dir.substring(0, dir.length() - 1);

            projectDir = dir;
            return dir;
        } catch (Exception ex) {
            logError(ex);
        }

        return null;
    }
    
    /**
     * Checks run in order and the first match wins: letters and digits are tested before the
     * 33..126 range, so only the remaining printable ASCII falls to HalfChar.
     */
    public static InputMode getCharType(char chr) {
    	if (chr>=chineseStart&&chr<=chineseEnd) {
			return InputMode.Chinese;
		}
    	if (chr == 12288) {
    		return InputMode.FullChar;
    	}
    	if(65280 < chr && chr < 65375) {
    		return InputMode.FullChar;
    	}
    	if(chr == 32) {
    		return InputMode.HalfChar;
    	}
    	if(chr >= 'a' && chr <= 'z' || chr >= 'A' && chr <= 'Z') {
    		return InputMode.English;
    	}
    	if(chr >= '0' && chr <= '9') {
    		return InputMode.Number;
    	}
    	if(32 < chr && chr < 127) {
    		return InputMode.HalfChar;
    	}
    	if(chr == 9) {
    		return InputMode.HalfChar;
    	}
    	if(chr == 127) {
    		return InputMode.HalfChar;
    	}
    	// general punctuation through CJK symbols and punctuation
    	if(8214 <= chr && chr <= 12311) {
    		return InputMode.ChineseChar;
    	}
    	return InputMode.Default;
    }
    // formats a Calendar, CalendarDate, Date, Integer year or Long epoch millis with the given pattern
    public static String formatDate(Object date, String pattern) {
    	if (date == null) {
    		return "";
    	}
    	// setCalendar makes the output follow this calendar's time zone; the CalendarDate and Long
    	// branches use the formatter's default zone.
    	if (date instanceof Calendar) {
    		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Calendar calendar = (Calendar) date;
			sdf.setCalendar(calendar);
			return sdf.format(calendar.getTime());
		}
    	if (date instanceof CalendarDate) {
    		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Calendar calendar = ((CalendarDate) date).getCalendar();
			return sdf.format(calendar.getTime());
		}
    	if(date instanceof Date) {
    		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			return sdf.format((Date) date);
    	}
    	if(date instanceof String) {
    		return (String)date;
    	}
    	// Ignores the pattern and treats the number as a year, so 2024 gives "2024"; a parse
    	// failure falls through to the final empty string.
    	if (date instanceof Integer) {
    		try {
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
    			return sdf.format(sdf.parse(date.toString()));
    		} catch (Exception ex) {
			}
    	}
    	if (date instanceof Long) {
    		try {
    			Calendar calendar = Calendar.getInstance();
    			calendar.setTimeInMillis((Long) date);
    			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    			return sdf.format(calendar.getTime());
    		} catch (Exception ex) {
			}
    	}
    	return "";
    }
    
    /**
     * Null is ignored; the catch only sees a failure to start the logging thread, since logger
     * errors happen on that thread.
     */
    public static void logError(Exception ex) {
        if (ex == null)return;
        try {
        	logAsync(ex, "pfError");
        }
        catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * Compares dot-separated numeric parts left to right, missing parts counting as 0: "1.10" vs
     * "1.9" returns 1 at 10 > 9, and "1.2" equals "1.2.0". A non-numeric part throws
     * NumberFormatException.
     */
    public static int compareVersion(String v1, String v2) {
        if (v1 == null || v2 == null) {
            throw new IllegalArgumentException("Version numbers cannot be null");
        }

        String[] v1Parts = v1.split("\\.");
        String[] v2Parts = v2.split("\\.");

        int length = Math.max(v1Parts.length, v2Parts.length);
        for (int i = 0; i < length; i++) {
            int v1Part = i < v1Parts.length ? Integer.parseInt(v1Parts[i]) : 0;
            int v2Part = i < v2Parts.length ? Integer.parseInt(v2Parts[i]) : 0;

            if (v1Part > v2Part) {
                return 1;
            } else if (v1Part < v2Part) {
                return -1;
            }
        }

        return 0;
    }  
    
    /**
     * e must not be null. The target exception is appended only when the class is exactly
     * InvocationTargetException, not a subclass.
     */
    public static String getErrorDetail(Throwable e) {
    	StringBuilder detail = new StringBuilder();
        detail.append(format2("----errorLine----\r\n{0}  \r\n----errorMessage----\r\n{1}\r\n\r\n", getStackTraceText(e), e.toString()));
        Class<?> cls = e.getClass();
        if (InvocationTargetException.class == cls) {
			InvocationTargetException ex = (InvocationTargetException)e;
			Throwable targetException = ex.getTargetException();
			if (targetException != null) {
				detail.append(format2("----targetException----  \r\n----errorLine----\r\n{0}  \r\n----errorMessage----\r\n{1}\r\n\r\n", getStackTraceText(targetException), targetException.toString()));
			}
		}          
    	return detail.toString();
    }
    
    public static String getStackTraceText(Throwable e) {
    	List<String> lines = new ArrayList<String>();
    	if (e != null && e.getStackTrace() != null && e.getStackTrace().length >= 1) {
    		for (StackTraceElement traceEle : e.getStackTrace()) {
    			lines.add(traceEle.getFileName() + ": Line " + traceEle.getLineNumber());
    		}
    		return String.join(" -> \r\n", lines);
    	}
    	
    	return "";		
    }
    
    /**
     * Assigning the public logger field before the first call substitutes another implementation
     * for the default one.
     */
    public static Logger getLogger() {
    	if (logger == null) {
    		logger = new DefaultLogger();
		}
    	return logger;  
    }
    
    /**
     * Null input and an unsupported charset both yield an empty string; a '+' in the input decodes
     * to a space.
     */
    public static String urlDecode(String value) {
    	String result = "";
    	if (value == null) {
    		return "";
    	}
    	try {
    		result = URLDecoder.decode(value, charset);
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    
    public static String urlEncode(String source) {
    	return urlEncodeWith(source, charset);
    }
    public static String urlEncodeWith(String source, String encode) {
    	String value = "";
    	if (source == null) {
    		return value;
    	}
    	try {
    		value =  URLEncoder.encode(source, encode);
    		// URLEncoder writes spaces as '+' and a literal '+' as %2B, so only spaces change: "a
    		// b+c" becomes "a%20b%2Bc".
    		value = value.replace("+", "%20");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
    	return value;
    }
    
    /**
     * True for the Chinese, FullChar and ChineseChar classes of getCharType.
     */
    public static boolean isChinese(char c) {
		InputMode cType = getCharType(c);
		if (InputMode.Chinese == cType) {
			return true;
		}
		if (InputMode.FullChar == cType) {
			return true;
		}
		if (InputMode.ChineseChar == cType) {
			return true;
		}
		return false;
	}
    
    /**
     * Independent of getCharType: accepts kana, Extension A and the range getCharType calls
     * Chinese, but none of the codes it classes FullChar or ChineseChar.
     */
    public static boolean isCjk(char c) {
        if (c >= 0x3040 && c <= 0x309F) return true; // Hiragana
        if (c >= 0x30A0 && c <= 0x30FF) return true; // Katakana
        if (c >= 0x3400 && c <= 0x4DBF) return true; // CJK Unified Ideographs Extension A
        if (c >= chineseStart && c <= chineseEnd) return true; // CJK Unified Ideographs
        return false;
    }
}

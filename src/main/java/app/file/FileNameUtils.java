/*
 * Path helpers: the last path segment, and the text after the final dot, or null when absent or
 * trailing.
 */
package app.file;

import java.io.File;

public class FileNameUtils {
	public static String getFileName(String path) {
		File file = new File(path);
        return file.getName();
	}	
	public static String getExtension(String s) {
        String ext = null;
        int i = s.lastIndexOf(".");

        if (i >= 0 && s.length() - 1 > i) {
            ext = s.substring(i + 1);
        }
        return ext;
     }	
}

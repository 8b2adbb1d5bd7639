/*
 * Replaces the file name taken from the path with its URL-encoded form, unless URL-decoding that
 * name changes it, in which case the path is returned as is.
 */
package app.encoding;

import app.file.FileNameUtils;
import app.log.CommonUtils;

public class ResourceNameResolver {
    public static String resolve(String path) {
        String fileName = FileNameUtils.getFileName(path);

        if (!fileName.equals(CommonUtils.urlDecode(fileName))) {
            return path;
        }

        return path.substring(0, path.lastIndexOf(fileName)) + CommonUtils.urlEncode(fileName);
    }
}

/*
 * Deletes a file when it is non-null and exists, ignoring whether the delete succeeds.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr.utlis;

import java.io.File;

public class FileUtils {

    public static void deleteFile(File file) {
        if (null == file) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

}

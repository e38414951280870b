/*
 * Stand-in for the card-detection framework's model check (obfuscated class "i"). The real check
 * compares model checksums; this stand-in only checks that the model folder exists.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import java.io.File;

public class i {

    public enum a {
        VALIDITY_OK,
        FILE_NOT_FOUND
    }

    public a a(String path) {
        return path != null && new File(path).isDirectory() ? a.VALIDITY_OK : a.FILE_NOT_FOUND;
    }
}

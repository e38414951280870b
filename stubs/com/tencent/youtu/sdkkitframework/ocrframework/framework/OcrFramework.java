/*
 * Stand-in for the card-detection framework (native and model code that cannot be had here): the
 * framework under its readable name, holding the framework types. Its obfuscated form is "f".
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import java.util.HashMap;
import java.util.Map;

public class OcrFramework {

    /** The pipeline a framework runs; the code of each is its ordinal. */
    public enum FrameworkType {
        YT_FW_UNKNOWN,
        YT_FW_OCR_TYPE;

        /** Type by code. */
        public static final Map<Integer, FrameworkType> d = new HashMap<>();

        static {
            for (FrameworkType type : values()) {
                d.put(type.ordinal(), type);
            }
        }
    }
}

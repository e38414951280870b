/*
 * Holds the SDK settings and their defaults: automatic capture with a manual fallback, a 20000
 * timeout, normal compression, a 1024 upper limit and automatic language. The Builder writes
 * straight into one config, and build returns that same object, so a setter called after build
 * still changes it and building twice gives the same instance. Fields without a builder setter
 * keep their defaults unless they are assigned directly.
 */
package com.tencent.ocr.sdk.common;

import android.graphics.Point;

/**
 * SDK settings, built with {@link #newBuilder()}.
 */
public class OcrSDKConfig {
    public OcrModeType modeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;
    public int autoTimeout = 20000;
    public String licenseFile;
    public boolean openDebugLog;
    public boolean openClipImage;
    public boolean useSystemClip;
    public OcrCompressLevel compressLevel = OcrCompressLevel.NORMAL_LEVEL;
    /** Null means 516x380. */
    public Point minCompressSize;
    public int minCompressUpperLimitKb = 1024;
    public boolean canCancelWaiting;
    public boolean supportOnlyAlbumMode;
    /** Off: the image is sent as plain base64. */
    public boolean openGzip;
    public int zoomLevel;
    public LanguageStyle languageStyle = LanguageStyle.AUTO;
    public String languageCode = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The mode code: 0 manual, 1 automatic, 2 automatic with a manual fallback. */
    public int getModeType() {
        // The code depends on the enum order, so reordering OcrModeType changes the codes;
        // OCR_DETECT_AUTO_MANUAL, for example, is 2.
        return modeType.ordinal();
    }

    public int getAutoTimeout() {
        return autoTimeout;
    }

    public String getLicenseFile() {
        return licenseFile;
    }

    public boolean isOpenDebugLog() {
        return openDebugLog;
    }

    public boolean isOpenClipImage() {
        return openClipImage;
    }

    public boolean isUseSystemClip() {
        return useSystemClip;
    }

    public OcrCompressLevel getCompressLevel() {
        return compressLevel;
    }

    public Point getMinCompressSize() {
        return minCompressSize;
    }

    public int getMinCompressUpperLimitKb() {
        return minCompressUpperLimitKb;
    }

    public boolean isCanCancelWaiting() {
        return canCancelWaiting;
    }

    public boolean isSupportOnlyAlbumMode() {
        return supportOnlyAlbumMode;
    }

    public boolean isOpenGzip() {
        return openGzip;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public LanguageStyle getLanguageStyle() {
        return languageStyle;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public static class Builder {
        /**
         * The single instance this builder fills and hands out, not a copy.
         */
        private final OcrSDKConfig config = new OcrSDKConfig();

        /**
         * The setters store values unchecked; passing null here replaces AUTO with null.
         */
        public Builder setLanguageStyle(LanguageStyle languageStyle) {
            config.languageStyle = languageStyle;
            return this;
        }

        public Builder setLanguageCode(String languageCode) {
            config.languageCode = languageCode;
            return this;
        }

        public Builder setModeType(OcrModeType modeType) {
            config.modeType = modeType;
            return this;
        }

        /**
         * Stored as given, so zero or a negative value is kept.
         */
        public Builder setAutoTimeout(int autoTimeout) {
            config.autoTimeout = autoTimeout;
            return this;
        }

        public Builder setOpenClipImage(boolean openClipImage) {
            config.openClipImage = openClipImage;
            return this;
        }

        public Builder setIsUseSystemClip(boolean useSystemClip) {
            config.useSystemClip = useSystemClip;
            return this;
        }

        public Builder setLicenseFile(String licenseFile) {
            config.licenseFile = licenseFile;
            return this;
        }

        /**
         * Returns the builder's own config, so later setter calls on this builder still change the
         * returned object.
         */
        public OcrSDKConfig build() {
            return config;
        }
    }
}

/*
 * Holds the scan screen's look and behaviour switches as public fields with matching getters, and
 * checks no value. Int fields start at -2 and text fields at null, both read as the default. Four
 * booleans start on: tips, the tips background, the tips icon, and the change-mode text on the
 * left. Only portraitLayoutResId and noCardTips have setters; the other fields are assigned
 * directly.
 */
package com.tencent.ocr.sdk.common;

/**
 * Look of the scan screen; -2 (or null text) means the default.
 */
public class CustomConfigUi {
    public boolean landscape;
    public boolean needCurrentUIAfterScan;
    public boolean showTitleBar;
    public boolean showIdcardLogo;
    public boolean removeAlbum;
    public boolean removeFlash;
    /**
     * These three start on, so the tips, their background and their icon show unless a caller
     * turns them off.
     */
    public boolean showTips = true;
    public boolean showTipsBackground = true;
    public boolean showTipsIcon = true;
    public boolean onIdCardMode;
    public boolean showCustomPermissionDialog;
    public boolean remindDialogChangeModeTextOnLeft = true;
    public boolean showSwitchToManualToast;
    /**
     * -2 is not a valid resource id, since Android resource ids are positive, so it cannot clash
     * with a real layout.
     */
    public int portraitLayoutResId = -2;
    public int landscapeLayoutResId = -2;
    /**
     * Null means the default text; an empty string is not null and is kept as given.
     */
    public String titleBarText;
    /**
     * -2 is also the ARGB value 0xFFFFFFFE, so a caller asking for exactly that colour gets the
     * default instead.
     */
    public int titleColor = -2;
    public String showTipsText;
    public int showTipsTextColor = -2;
    public int showTipsTextSize = -2;
    public String noCardTips;
    public String bottomTipsContext;
    public int cardFrameColor = -2;
    public int takePicturesResId = -2;
    public int imageSelectResId = -2;
    public int backActionIconResId = -2;
    public int lightImageOnResId = -2;
    public int lightImageOffResId = -2;
    public int successRemindTextColor = -2;
    public int statusBarColor = -2;
    public String customPermissionDialogTitle;
    public String customPermissionDialogDetail;

    /**
     * Stores any int unchecked, so passing -2 returns this field to the default.
     */
    public void setPortraitLayoutResId(int portraitLayoutResId) {
        this.portraitLayoutResId = portraitLayoutResId;
    }

    public void setNoCardTips(String noCardTips) {
        this.noCardTips = noCardTips;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isNeedCurrentUIAfterScan() {
        return needCurrentUIAfterScan;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public boolean isShowIdcardLogo() {
        return showIdcardLogo;
    }

    public boolean isRemoveAlbum() {
        return removeAlbum;
    }

    public boolean isRemoveFlash() {
        return removeFlash;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public boolean isShowTipsBackground() {
        return showTipsBackground;
    }

    public boolean isShowTipsIcon() {
        return showTipsIcon;
    }

    public boolean isOnIdCardMode() {
        return onIdCardMode;
    }

    public boolean isShowCustomPermissionDialog() {
        return showCustomPermissionDialog;
    }

    public boolean isRemindDialogChangeModeTextOnLeft() {
        return remindDialogChangeModeTextOnLeft;
    }

    public boolean isShowSwitchToManualToast() {
        return showSwitchToManualToast;
    }

    public int getPortraitLayoutResId() {
        return portraitLayoutResId;
    }

    public int getLandscapeLayoutResId() {
        return landscapeLayoutResId;
    }

    public String getTitleBarText() {
        return titleBarText;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public String getShowTipsText() {
        return showTipsText;
    }

    public int getShowTipsTextColor() {
        return showTipsTextColor;
    }

    public int getShowTipsTextSize() {
        return showTipsTextSize;
    }

    public String getNoCardTips() {
        return noCardTips;
    }

    public String getBottomTipsContext() {
        return bottomTipsContext;
    }

    public int getCardFrameColor() {
        return cardFrameColor;
    }

    public int getTakePicturesResId() {
        return takePicturesResId;
    }

    public int getImageSelectResId() {
        return imageSelectResId;
    }

    public int getBackActionIconResId() {
        return backActionIconResId;
    }

    public int getLightImageOnResId() {
        return lightImageOnResId;
    }

    public int getLightImageOffResId() {
        return lightImageOffResId;
    }

    public int getSuccessRemindTextColor() {
        return successRemindTextColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public String getCustomPermissionDialogTitle() {
        return customPermissionDialogTitle;
    }

    public String getCustomPermissionDialogDetail() {
        return customPermissionDialogDetail;
    }
}

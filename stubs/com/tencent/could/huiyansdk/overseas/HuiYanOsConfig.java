/*
 * Stand-in for the face-liveness SDK's settings; it keeps the licence and the guide-page flag the eKYC SDK sets.
 */
package com.tencent.could.huiyansdk.overseas;

import com.tencent.could.huiyansdk.entity.LanguageStyle;
import com.tencent.could.huiyansdk.enums.PageColorStyle;

public class HuiYanOsConfig {
    public String authLicense = "";
    public boolean isShowGuidePage = true;

    public void setAuthLicense(String authLicense) {
        this.authLicense = authLicense;
    }

    // the stand-in has no pages, languages or video cache to set
    public void setPageColorStyle(PageColorStyle pageColorStyle) {
    }

    public void setLanguageStyle(LanguageStyle languageStyle) {
    }

    public void setLanguageCode(String languageCode) {
    }

    public void setDeleteVideoCache(boolean deleteVideoCache) {
    }
}

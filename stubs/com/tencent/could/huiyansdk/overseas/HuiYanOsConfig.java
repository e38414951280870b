/*
 * Stand-in for the face-liveness SDK's settings; it keeps what the eKYC SDK sets.
 */
package com.tencent.could.huiyansdk.overseas;

import com.tencent.could.huiyansdk.entity.LanguageStyle;
import com.tencent.could.huiyansdk.enums.PageColorStyle;

public class HuiYanOsConfig {
    public PageColorStyle pageColorStyle = PageColorStyle.Light;
    public String authLicense = "";
    public LanguageStyle languageStyle = LanguageStyle.AUTO;
    public String languageCode = "";
    public boolean deleteVideoCache;
    public boolean isShowGuidePage = true;

    public void setPageColorStyle(PageColorStyle pageColorStyle) {
        this.pageColorStyle = pageColorStyle;
    }

    public void setAuthLicense(String authLicense) {
        this.authLicense = authLicense;
    }

    public void setLanguageStyle(LanguageStyle languageStyle) {
        this.languageStyle = languageStyle;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setDeleteVideoCache(boolean deleteVideoCache) {
        this.deleteVideoCache = deleteVideoCache;
    }
}

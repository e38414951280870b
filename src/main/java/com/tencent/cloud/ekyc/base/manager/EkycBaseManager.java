/*
 * A process-wide singleton holds session state shared by the other managers. That state is a
 * weakly held context, the current token, and the chosen language style and code.
 * BuriedPointManager reads the context for its storage path and the token for uploads and file
 * names. LanguageManager reads the style, code and context to choose a locale.
 */
package com.tencent.cloud.ekyc.base.manager;

import android.content.Context;

import com.tencent.cloud.ekyc.base.enums.LanguageStyle;

import java.lang.ref.WeakReference;

public class EkycBaseManager {


    public static final class EkycBaseManagerHolder {
        public final static EkycBaseManager INSTANCE
                = new EkycBaseManager();
    }


    public static EkycBaseManager getInstance() {
        return EkycBaseManagerHolder.INSTANCE;
    }

    // 语言模式
    public LanguageStyle languageStyle;

    // 语言code
    public String languageCode;

    /**
     * Held weakly so the singleton does not keep the context alive; getContext returns null before
     * init or after collection.
     */
    public WeakReference<Context> contextWeakReference;

    public String currentToken;

    /**
     * Defaults of empty token, AUTO and empty code mean a session without setup follows the
     * phone's language.
     */
    private EkycBaseManager() {
        currentToken = "";
        languageStyle = LanguageStyle.AUTO;
        languageCode = "";
    }

    public Context getContext() {
        if (contextWeakReference == null) {
            return null;
        }
        return contextWeakReference.get();
    }

    public String getCurrentToken() {
        return currentToken;
    }

    public LanguageStyle getLanguageStyle() {
        return languageStyle;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void init(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }

    public void setCurrentToken(String currentToken) {
        this.currentToken = currentToken;
    }


    public void setLanguageStyle(LanguageStyle languageStyle) {
        this.languageStyle = languageStyle;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}

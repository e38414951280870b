/*
 * Builds a context whose resources use a locale chosen from EkycBaseManager's language settings.
 * AUTO copies the first locale of the stored context. CUSTOMIZE_LANGUAGE parses the custom code,
 * and the other styles map to fixed language and country pairs. The result comes from
 * createConfigurationContext, so callers must use the returned context rather than the one they
 * passed in.
 */
package com.tencent.cloud.ekyc.base.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.tencent.cloud.ekyc.base.enums.LanguageStyle;
import com.tencent.cloud.ekyc.base.util.LogUtil;

import java.util.Locale;

public class LanguageManager {

    public static final String TAG = "LanguageManager";

    public static final class LanguageManagerHolder {
        public final static LanguageManager INSTANCE
                = new LanguageManager();
    }

    public static LanguageManager getInstance() {
        return LanguageManagerHolder.INSTANCE;
    }

    private LanguageManager() {
    }

    public Locale olderLocale; // 暂不再保留原语言

    private Locale getCurrentLocale(Context context) {
        if (context == null) {
            LogUtil.getInstance().error(TAG, "getCurrentLocale context is null!");
            return null;
        }
        // Takes the first entry of the configuration's locale list, the user's top preferred
        // locale.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    // 生效更改语言
    // context 为原生上下文
    // locale 为需要变更语言
    private Context updateLocale(Context context, Locale locale) {
        if (context == null) {
            LogUtil.getInstance().error(TAG, "updateLocale  context is null");
            return null;
        }
        LogUtil.getInstance().debug(TAG, "Country: " + locale.getCountry() + " Language: " + locale.getLanguage());
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    // 使用自定义语言code
    private Context useLanguageCode(Context context, String languageCode) {
        // Splits on underscore first and then on hyphen, so "zh_TW" and "en-US" both yield two
        // parts; a code like "en" or "zh-Hant-TW" yields null.
        String[] s = languageCode.split("_");
        if (s.length==2){
            return updateLocale(context, new Locale(s[0], s[1]));
        }
        s = languageCode.split("-");
        if (s.length==2){
            return updateLocale(context, new Locale(s[0], s[1]));
        }
        return null;
    }


    // context 为原上下文
    public Context doChangeLanguage(Context context) {
        // Callers get null back only for a null input; every other path returns some context.
        if (context == null) return null;
        LanguageStyle languageStyle = EkycBaseManager.getInstance().getLanguageStyle();

        if (languageStyle == LanguageStyle.AUTO) { // 自动选择语言
            Context contextTemp = EkycBaseManager.getInstance().getContext();
            if (contextTemp == null) {
                LogUtil.getInstance().debug(TAG, "EkycBaseManager context is null!");
                // Without a stored context there is no source locale, so the input is returned
                // unchanged.
                return context;
            }
            Locale currentLocale = getCurrentLocale(contextTemp);
            if (currentLocale != null) {
                context = updateLocale(context, currentLocale);
            }
        } else if (languageStyle == LanguageStyle.CUSTOMIZE_LANGUAGE) { // 自定义选择
            String languageCode = EkycBaseManager.getInstance().getLanguageCode();
            if (!TextUtils.isEmpty(languageCode)) {
                // An unparsable custom code keeps the original context and its current language.
                Context contextTemp = useLanguageCode(context, languageCode);
                if (contextTemp != null) {
                    context = contextTemp;
                }
            }
            return context;
        } else { // 手动选择语言
            // ENGLISH maps to en_US, TRADITIONAL_CHINESE to zh_HK, and SIMPLIFIED_CHINESE falls
            // through to the zh_CN default.
            String defaultLanguage = "zh";
            String defaultCountry = "CN";
            if (languageStyle == LanguageStyle.ENGLISH) { // 英文
                defaultCountry = "US";
                defaultLanguage = "en";
            } else if (languageStyle == LanguageStyle.TRADITIONAL_CHINESE) { // 繁体
                defaultCountry = "HK";
            }
            context = updateLocale(context, new Locale(defaultLanguage, defaultCountry));
        }
        return context;
    }

}

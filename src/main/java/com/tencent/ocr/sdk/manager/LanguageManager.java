package com.tencent.ocr.sdk.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.tencent.ocr.sdk.utils.SdkLogUtils;

import java.util.Locale;

/**
 * 语言管理类
 */
public class LanguageManager {

    /**
     * 创建一个新上下文来为配置更新后的资源解析数据。
     *
     * @param context 上下文
     * @param locale  语言类型
     * @return 上下文，context 为空时返回 null
     */
    public final Context updateLocale(Context context, Locale locale) {
        if (context == null) {
            SdkLogUtils.Holder.INSTANCE.logError("LanguageManager", "updateLocale  context is null");
            return null;
        }
        // locale must not be null; its country and language are read here for the log.
        SdkLogUtils.Holder.INSTANCE.logInfo("LanguageManager", "Country: " + locale.getCountry() + " Language: " + locale.getLanguage());
        // A copy of the context's configuration, so the context's own resources keep their locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Only the returned context resolves resources with the new locale; callers must use it
        // instead of the one passed in.
        return context.createConfigurationContext(configuration);
    }

    public static final class SingletonHolder {
        /**
         * One shared instance. The class has no fields, so every caller gets the same behaviour.
         */
        public static final LanguageManager INSTANCE = new LanguageManager();
    }


}

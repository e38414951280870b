package com.melvimex.ggwin;

import android.app.Application;

import com.melvimex.ggwin.utils.AppConfig;
import com.melvimex.ggwin.utils.AppEnvironment;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

public class GGWinApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().init(this);
        // CrashReportSenderFactory (META-INF/services) reads the report URL from this plugin configuration.
        CoreConfigurationBuilder acra = new CoreConfigurationBuilder(this).setReportFormat(StringFormat.JSON);
        acra.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class)
                .setUri(AppConfig.getInstance().getString("value/report/url", "https://log-push.example"))
                .setHttpMethod(HttpSender.Method.POST)
                .setEnabled(true);
        ACRA.init(this, acra);
        AppEnvironment.init(this);
    }
}

package com.melvimex.ggwin;

import android.app.Application;

import com.melvimex.ggwin.utils.AppConfig;
import com.melvimex.ggwin.utils.AppEnvironment;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;

public class GGWinApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // AppConfig is initialised first because the ACRA setup below reads the report URL from
        // it.
        AppConfig.getInstance().init(this);
        // CrashReportSenderFactory (META-INF/services) sends the reports, to the URL of this plugin configuration;
        // ACRA's own HTTP sender stays off, so that a report is sent once.
        CoreConfigurationBuilder acra = new CoreConfigurationBuilder(this);
        acra.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class)
                .setUri(AppConfig.getInstance().getString("value/report/url", "https://log-push.example"))
                .setEnabled(false);
        ACRA.init(this, acra);
        // This runs after ACRA.init, so a crash inside it is already reported.
        AppEnvironment.init(this);
    }
}

/*
 * Base activity for the SDK screens. It wraps the incoming context with the language from
 * LanguageManager and gives that context to EkycHySdkImp. On create it sets a light status bar and
 * a custom density, and on destroy it restores the old metrics.
 */
package com.tencent.cloud.ekyc.ekycsdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.cloud.ekyc.base.entity.OlderMetrics;
import com.tencent.cloud.ekyc.base.manager.LanguageManager;
import com.tencent.cloud.ekyc.base.util.AutoSizeUtils;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;

public class BaseActivity extends AppCompatActivity {

    public OlderMetrics oldMetrics;

    @Override
    public void attachBaseContext(Context newBase) {
        Context context = LanguageManager.getInstance().doChangeLanguage(newBase);
        // The SDK receives the language-wrapped context before super sees it, so resources loaded
        // through it follow the same locale.
        EkycHySdkImp.getInstance().setResContext(context);
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The metrics returned here are kept so onDestroy can hand them back to releaseSize.
        oldMetrics = AutoSizeUtils.setCustomDensity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AutoSizeUtils.releaseSize(this, oldMetrics);
    }
}

/*
 * Shows the protocol text, built from an HTML string resource, and closes when the back view is
 * tapped.
 */
package com.tencent.cloud.ekyc.ekycsdk.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.tencent.cloud.ekyc.ekycsdk.R;

public class ShowProtocolActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ekyc_activity_show_protocol);
        initViews();
    }

    public final void initViews() {
        TextView firstProtocolTxt = findViewById(R.id.txy_protocol_context_text1);
        String text = getString(R.string.ekyc_txy_protocol_details);
        // The resource text is parsed as HTML in legacy mode, so its tags become styled spans.
        firstProtocolTxt.setText(Html.fromHtml(text,
                Html.FROM_HTML_MODE_LEGACY));
        // The back view only calls finish; the clicked view itself is ignored.
        findViewById(R.id.txy_protocol_show_back).setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }
}

/*
 * Shows the OCR fields read from an identity card as rows that the user can check and, unless they
 * are locked, edit before face capture. onCreateView reads the OCR JSON from the shared
 * EkycStateManager once, and pulls out the edit lock, the remaining tries and a CardInfo fallback
 * map. onResume then rebuilds the rows through renderOcrResult, which records each row in
 * infoViews. On confirm, collectEditedInfo writes each row's text back into that same JSON object
 * before the page switches to FaceCheckFragment. The remaining try count decides whether going
 * back returns to card identification or cancels the whole flow.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.cloud.ekyc.base.exception.EkycInnerErrorCode;
import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.api.EkycHySdkImp;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.manager.AuthFragmentManager;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.util.CommonUtil;
import com.tencent.cloud.ekyc.ekycsdk.util.JsonUtils;
import com.tencent.cloud.ekyc.ekycsdk.view.SexSelectDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoConfirmFragment extends BaseFlowFragment {

    public ImageView bestImageView;

    public Button confirmNextButton;

    public Button previousStepButton;

    public LinearLayout infoRootLayout;

    /**
     * Same object as EkycStateManager's ocrResultJson, assigned in onCreateView, so edits written
     * into it here are seen through the state manager too.
     */
    public JSONObject ocrResult;

    /**
     * Stays 0 when the JSON has no TryTimes, and the checks below treat 0 as no tries left.
     */
    public int tryTimes;

    /**
     * False unless the JSON sets DisableChangeOcrResult. When true, text rows are disabled and the
     * sex row gets no picker.
     */
    public boolean disableChangeOcrResult;

    public Set<String> displayKeys;

    /**
     * Row views keyed by display name, with ChName and EnName stored as ChineseName and
     * EnglishName. The map is cleared and refilled on each onResume.
     */
    public Map<String, View> infoViews;

    /**
     * String copy of the JSON's CardInfo object, used by getOcrValue when a top-level value is
     * missing or empty. It is null when the JSON has no CardInfo.
     */
    public Map<String, String> cardInfo;

    /**
     * Created on the first tap of the sex row and reused afterwards.
     */
    public SexSelectDialog sexSelectDialog;

    @Override
    public void onPrepare() {
        // Marks this page as the current stage. Card identification gets the first flag, this
        // stage gets the second, and the face check and result stages get neither.
        EkycStateManager ekycStateManager = EkycStateManager.InstanceHolder.instance;
        ekycStateManager.currentState = FlowStage.INFO_CONFIRM;
        ekycStateManager.updateFlowState(FlowStage.CARD_IDENTIFY, true, false);
        ekycStateManager.updateFlowState(FlowStage.INFO_CONFIRM, false, true);
        ekycStateManager.updateFlowState(FlowStage.FACE_CHECK, false, false);
        ekycStateManager.updateFlowState(FlowStage.CHECK_RESULT, false, false);
    }

    /**
     * Copies the current text of every row back into ocrResult, overwriting what OCR returned, and
     * writes empty rows as empty strings. The sex row holds a TextView and all other rows an
     * EditText, both under the same id.
     */
    public final void collectEditedInfo() {
        // Repeats the quit label that onCreateView sets when no tries remain.
        if (tryTimes < 1) {
            previousStepButton.setText(getString(R.string.ekyc_result_quit));
        }

        for (String key : infoViews.keySet()) {
            View infoView = infoViews.get(key);
            String itemResult = "";
            if (key.equalsIgnoreCase("Sex")) {
                itemResult = ((TextView) infoView.findViewById(R.id.item_ocr_info_des)).getText()
                        .toString().trim();
            } else {
                itemResult = ((EditText) infoView.findViewById(R.id.item_ocr_info_des)).getText()
                        .toString().trim();
            }

            // Reverses the renaming done in renderOcrResult so values land under the JSON's own
            // keys, e.g. a row stored as ChineseName is written to ChName.
            if (key.equalsIgnoreCase("ChineseName")) {
                key = "ChName";
            } else if (key.equalsIgnoreCase("EnglishName")) {
                key = "EnName";
            }

            try {
                ocrResult.put(key, itemResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after rootView is inflated and before bindClickListeners, which uses these buttons.
     */
    public final void bindViews() {
        bestImageView = rootView.findViewById(R.id.ekyc_ocr_best_image);
        confirmNextButton = rootView.findViewById(R.id.ekyc_confirm_next_btn);
        previousStepButton = rootView.findViewById(R.id.ekyc_previous_step_btn);
        infoRootLayout = rootView.findViewById(R.id.ll_ocr_info_root_view);
    }

    public final void bindClickListeners() {
        // Edits are saved into the shared JSON first, and then this page is replaced by
        // FaceCheckFragment without a back-stack entry.
        confirmNextButton.setOnClickListener(view -> {
            collectEditedInfo();
            // 跳转人脸采集界面
            AuthFragmentManager mgr =
                    AuthFragmentManager.InstanceHolder.instance;
            mgr.switchFragmentNoStack(new FaceCheckFragment());
        });
        // Sets the stage back to card identification before popping this page.
        previousStepButton.setOnClickListener(view -> {
            EkycStateManager.InstanceHolder.instance.currentState = FlowStage.CARD_IDENTIFY;
            AuthFragmentManager.InstanceHolder.instance.popBackFragment();
        });
    }

    /**
     * Builds one row per key of ocrResult, in the order from JsonUtils.readOcrList; it adds
     * rows without clearing them, so onResume clears first to avoid duplicates.
     */
    public void renderOcrResult() {
        // With no OCR data, no rows or image are shown. getOcrValue below also needs a non-null
        // ocrResult.
        if (ocrResult == null) {
            LogUtil.getInstance().error("InfoConfirmFragment", "ocrResult is null.");
            return;
        }

        View itemView;
        for (String key : JsonUtils.readOcrList(ocrResult)) {
            String value = getOcrValue(key);
            // The sex row uses a read-only layout and can change only through the picker dialog.
            if (key.equalsIgnoreCase("Sex")) {
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_ocr_info_show,
                        infoRootLayout, false);
                TextView textView = itemView.findViewById(R.id.item_ocr_info_des);
                textView.setText(value);
                // The picker is attached only when editing is allowed, so with the lock on, the
                // sex row cannot be changed.
                if (!disableChangeOcrResult) {
                    bindSexSelector(textView);
                }
            } else {
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_ocr_info_edit,
                        infoRootLayout, false);
                EditText editTextView = itemView.findViewById(R.id.item_ocr_info_des);
                editTextView.setText(value);

                // 当disableChangeOcrResult为true时，表单元素禁止编辑
                if (disableChangeOcrResult) {
                    // All three calls are made so the field neither takes input nor gains focus by
                    // touch or keys.
                    editTextView.setEnabled(false);
                    editTextView.setFocusable(false);
                    editTextView.setFocusableInTouchMode(false);
                }
            }
            // The title is set before the renaming below, so the row shows the JSON key as it is,
            // such as ChName.
            TextView titleView = itemView.findViewById(R.id.item_ocr_info_title);
            titleView.setText(key);

            if (key.equalsIgnoreCase("ChName")) {
                key = "ChineseName";
            } else if (key.equalsIgnoreCase("EnName")) {
                key = "EnglishName";
            }
            // Rows are keyed by the renamed name, and collectEditedInfo maps it back when saving.
            infoViews.put(key, itemView);
            infoRootLayout.addView(itemView);
        }

        // 展示最优帧/质量最高的那一张图片
        String bestBase64 = getOcrValue("IdCardImage");
        // The image can also come from CardInfo through getOcrValue. If neither source has it, the
        // view keeps its layout background.
        if (!TextUtils.isEmpty(bestBase64)) {
            Bitmap bestBitmap = CommonUtil.base64ToBitmap(bestBase64);
            bestImageView.setBackground(
                    CommonUtil.changeBitmapToDrawable(bestBitmap, getContext()));
        }
    }

    /**
     * Builds the dialog only once, and its listener writes the chosen value into the text view
     * passed on that first call.
     */
    private void showSexSelectDialog(TextView textView, View v) {
        if (sexSelectDialog == null) {
            sexSelectDialog = new SexSelectDialog(getContext());
            sexSelectDialog.selectListener = sex -> textView.setText(sex);
            WindowManager windowManager = getActivity().getWindowManager();
            if (windowManager != null) {
                // 弹窗铺满屏幕宽度，高度为屏幕的23%，贴底显示
                Display defaultDisplay = windowManager.getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getSize(point);
                Window window = sexSelectDialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = point.x;
                // Example: on a 1080 x 2400 screen the dialog is 1080 wide and (int)(2400 * 0.23)
                // = 552 high.
                attributes.height = (int) (point.y * 0.23F);
                attributes.gravity = Gravity.BOTTOM;
                LogUtil.getInstance().error("SexSelectDialog", " layoutParams.width: " + attributes.width);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setAttributes(attributes);
            }
        }
        // Passes the row's current text to the dialog each time it is shown.
        sexSelectDialog.showWithSex(textView.getText().toString());
    }

    /**
     * Returns the top-level value for key if it is present and non-empty, else the CardInfo value,
     * else an empty string. Example: with {"Name":""} and CardInfo Name "A", it returns "A". Needs
     * a non-null ocrResult.
     */
    public final String getOcrValue(String key) {
        String value = "";

        if (ocrResult.has(key)) {
            try {
                value = ocrResult.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        if (cardInfo != null && cardInfo.containsKey(key)) {
            return cardInfo.get(key);
        }

        return value;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // Setup runs only when the view is first created, and a view kept from earlier is reused
        // without reading the state again.
        if (null == rootView) {
            rootView = inflater.inflate(
                R.layout.ekyc_fragment_ocr_info_layout, container, false
            );
            EkycStateManager ekycStateManager = EkycStateManager.InstanceHolder.instance;
            ekycStateManager.ocrCheckConfig.getOcrType();

            displayKeys = new HashSet<>();

            // disableChangeOcrResult字段为是否允许编辑表单的标志字段
            displayKeys.add("DisableChangeOcrResult");

            displayKeys.add("TryTimes");
            displayKeys.add("ResultCode");
            displayKeys.add("IdCardImage");
            displayKeys.add("Warnings");
            infoViews = new HashMap<>();

            ocrResult = ekycStateManager.ocrResultJson;
            // One try block covers all three reads, so a JSONException in an earlier read leaves
            // the later fields at their defaults.
            try {
                if (ocrResult != null && ocrResult.has("DisableChangeOcrResult")) {
                    disableChangeOcrResult = ocrResult.getBoolean("DisableChangeOcrResult");
                }

                if (ocrResult != null && ocrResult.has("TryTimes")) {
                    tryTimes = ocrResult.getInt("TryTimes");
                }

                // Every CardInfo entry is copied as a string. Without CardInfo the map is reset to
                // null, so getOcrValue skips the fallback.
                if (ocrResult != null && ocrResult.has("CardInfo")) {
                    cardInfo = new HashMap<>();
                    JSONObject jsonObject = ocrResult.getJSONObject("CardInfo");
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = jsonObject.getString(key);
                        cardInfo.put(key, value);
                    }
                } else {
                    cardInfo = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Views are bound before the button label below is set, because that label needs
            // previousStepButton.
            bindViews();
            bindClickListeners();
            // With no tries left the back button quits (canGoBack), so it says so from the start.
            if (tryTimes < 1) {
                previousStepButton.setText(getString(R.string.ekyc_result_quit));
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt from ocrResult on every resume. Edits already saved by
        // collectEditedInfo reappear, while text typed in the old rows but not saved is dropped.
        infoRootLayout.removeAllViews();
        infoViews.clear();
        renderOcrResult();
    }

    @Override
    public boolean canGoBack() {
        // With no tries left, going back cancels the flow: the SDK's error callback gets the
        // user-cancel code, the activity finishes, and true is returned.
        if (tryTimes < 1) {
            EkycHySdkImp.getInstance()
                .callErrorCallBack(EkycInnerErrorCode.EKYC_INNER_OCR_USER_CANCEL,
                    getString(R.string.ekyc_user_cancel_error));
            getActivity().finish();
            return true;
        }

        AuthFragmentManager mgr = AuthFragmentManager.InstanceHolder.instance;
        // With a back stack the method returns true. Otherwise it opens CardIdentifyFragment in
        // place of this page and returns false.
        if (mgr.hasBackStack()) {
            return true;
        } else {
            EkycStateManager stateManager = EkycStateManager.InstanceHolder.instance;
            stateManager.currentState = FlowStage.CARD_IDENTIFY;

            mgr.switchFragmentNoStack(new CardIdentifyFragment());
            return false;
        }
    }

    /**
     * Tapping the sex row opens the picker for that row's text view.
     */
    public final void bindSexSelector(TextView textView) {
        textView.setOnClickListener(v -> showSexSelectDialog(textView, v));
    }
}

package com.tencent.could.huiyansdk;

import com.tencent.cloud.overseas.ColorResources;
import com.tencent.cloud.overseas.DimenResources;
import com.tencent.cloud.overseas.DrawableResources;
import com.tencent.cloud.overseas.IdResources;
import com.tencent.cloud.overseas.LayoutResources;
import com.tencent.cloud.overseas.StringResources;
import com.tencent.cloud.overseas.StyleResources;

public final class R {

    public static final class style {
        public static final int txy_huiyan_activity_style = StyleResources.huiyanActivityStyle;
        public static final int txy_local_checkbox_style = StyleResources.localCheckboxStyle;
    }

    public static final class string {
   		public static final int fl_act_blink = StringResources.flActBlink;
   		public static final int fl_act_closer_far = StringResources.flActCloserFar;
   		public static final int fl_act_far_closer = StringResources.flActFarCloser;
   		public static final int fl_act_nod_head = StringResources.flActNodHead;
   		public static final int fl_act_open_mouth = StringResources.flActOpenMouth;
   		public static final int fl_act_screen_shaking = StringResources.flActScreenShaking;
   		public static final int fl_act_shake_head = StringResources.flActShakeHead;
   		public static final int fl_act_turn_left = StringResources.flActTurnLeft;
   		public static final int fl_act_turn_right = StringResources.flActTurnRight;
   		public static final int fl_close_mouth = StringResources.flCloseMouth;
   		public static final int fl_incomplete_face = StringResources.flIncompleteFace;
   		public static final int fl_no_chin = StringResources.flNoChin;
   		public static final int fl_no_face = StringResources.flNoFace;
   		public static final int fl_no_left_eye = StringResources.flNoLeftEye;
   		public static final int fl_no_left_face = StringResources.flNoLeftFace;
   		public static final int fl_no_mouth = StringResources.flNoMouth;
   		public static final int fl_no_nose = StringResources.flNoNose;
   		public static final int fl_no_right_eye = StringResources.flNoRightEye;
   		public static final int fl_no_right_face = StringResources.flNoRightFace;
   		public static final int fl_pose_closer = StringResources.flPoseCloser;
   		public static final int fl_pose_farer = StringResources.flPoseFarer;
   		public static final int fl_pose_incorrect = StringResources.flPoseIncorrect;
   		public static final int fl_pose_keep = StringResources.flPoseKeep;
   		public static final int fl_pose_open_eye = StringResources.flPoseOpenEye;
   		public static final int fl_too_many_faces = StringResources.flTooManyFaces;
   		public static final int msg_cam_error = StringResources.msgCamError;
   		public static final int msg_fsm_pause = StringResources.msgFsmPause;
   		public static final int msg_inner_error = StringResources.msgInnerError;
   		public static final int msg_light_bright = StringResources.msgLightBright;
   		public static final int msg_light_dark = StringResources.msgLightDark;
   		public static final int msg_light_norm = StringResources.msgLightNorm;
   		public static final int msg_net_error = StringResources.msgNetError;
   		public static final int msg_param_error = StringResources.msgParamError;
   		public static final int msg_user_cancel = StringResources.msgUserCancel;
   		public static final int net_fetch_data = StringResources.netFetchData;
   		public static final int net_fetch_failed = StringResources.netFetchFailed;
   		public static final int net_reporting = StringResources.netReporting;
   		public static final int rst_failed = StringResources.rstFailed;
   		public static final int rst_succeed = StringResources.rstSucceed;
   		public static final int txt_user_cancel_check = StringResources.txtUserCancelCheck;
   		public static final int txy_bot_out_time = StringResources.botOutTime;
   		public static final int txy_cancel = StringResources.cancel;
   		public static final int txy_check_get_frame_error = StringResources.checkGetFrameError;
   		public static final int txy_comma = StringResources.comma;
   		public static final int txy_count_down_txt = StringResources.countDownTxt;
   		public static final int txy_dialog_ok = StringResources.dialogOk;
   		public static final int txy_do_not_change_app_in_auth = StringResources.doNotChangeAppInAuth;
   		public static final int txy_face_preparing3 = StringResources.facePreparing3;
   		public static final int txy_get_or_init_camera_error = StringResources.getOrInitCameraError;
   		public static final int txy_inner_error = StringResources.innerError;
   		public static final int txy_input_check_error = StringResources.inputCheckError;
   		public static final int txy_light_low = StringResources.lightLow;
   		public static final int txy_light_strong = StringResources.lightStrong;
   		public static final int txy_local_check_fail = StringResources.localCheckFail;
   		public static final int txy_local_check_out_time = StringResources.localCheckOutTime;
   		public static final int txy_ok = StringResources.ok;
   		public static final int txy_package_size_too_big = StringResources.packageSizeTooBig;
   		public static final int txy_permission_info_log = StringResources.permissionInfoLog;
   		public static final int txy_permission_loss_check_error = StringResources.permissionLossCheckError;
   		public static final int txy_prepare_out_time = StringResources.prepareOutTime;
   		public static final int txy_set_display_orientation_error = StringResources.setDisplayOrientationError;
   		public static final int txy_show_dialog_notice_title = StringResources.showDialogNoticeTitle;
   		public static final int txy_turing_auth_lic_error = StringResources.turingAuthLicError;
   		public static final int txy_use_back_camera_with_reflective = StringResources.useBackCameraWithReflective;
   		public static final int txy_wait_for_result = StringResources.waitForResult;
   		public static final int txy_yt_face_ref_angle_detect_error = StringResources.ytFaceRefAngleDetectError;

    }

    public static final class layout {
        public static final int txy_huiyan_activity_main_auth = LayoutResources.huiyanActivityMainAuth;
        public static final int txy_huiyan_dialog_error_info = LayoutResources.huiyanDialogErrorInfo;
        public static final int txy_huiyan_fragment_authing = LayoutResources.huiyanFragmentAuthing;
        public static final int txy_huiyan_fragment_authing_land = LayoutResources.huiyanFragmentAuthingLand;
        public static final int txy_huiyan_hud_view = LayoutResources.huiyanHudView;
        public static final int txy_private_huiyan_fragment_authing_720_bot = LayoutResources.privateHuiyanFragmentAuthing720Bot;
    }

    public static final class id {
        public static final int txy_auth_common_background_views = IdResources.authCommonBackgroundViews;
        public static final int txy_auth_dialog_ok_btn = IdResources.authDialogOkBtn;
        public static final int txy_auth_feed_back_extra_tip_txt = IdResources.authFeedBackExtraTipTxt;
        public static final int txy_auth_feed_back_txt = IdResources.authFeedBackTxt;
        public static final int txy_auth_layout_bg = IdResources.authLayoutBg;
        public static final int txy_auth_loading_front_animator_view = IdResources.authLoadingFrontAnimatorView;
        public static final int txy_camera_gather_view = IdResources.cameraGatherView;
        public static final int txy_camera_prepare_img = IdResources.cameraPrepareImg;
        public static final int txy_cancel_txt_btn = IdResources.cancelTxtBtn;
        public static final int txy_count_down_txt_view = IdResources.countDownTxtView;
        public static final int txy_error_msg_text = IdResources.errorMsgText;
        public static final int txy_fps_txt_view = IdResources.fpsTxtView;
        public static final int txy_hud_view = IdResources.hudView;
        public static final int txy_huiyan_dialog_title = IdResources.huiyanDialogTitle;
        public static final int txy_main_fragment = IdResources.mainFragment;
    }

    public static final class drawable {
        public static final int txy_auth_fail = DrawableResources.authFail;
        public static final int txy_auth_success = DrawableResources.authSuccess;
        public static final int txy_default_btn_common_bg = DrawableResources.defaultBtnCommonBg;
        public static final int txy_default_btn_selected_bg = DrawableResources.defaultBtnSelectedBg;
        public static final int txy_default_btn_state_disenable_bg = DrawableResources.defaultBtnStateDisenableBg;
        public static final int txy_face_head = DrawableResources.faceHead;
        public static final int txy_face_head_blue = DrawableResources.faceHeadBlue;
        public static final int txy_face_head_white_style = DrawableResources.faceHeadWhiteStyle;
        public static final int txy_face_id_logo = DrawableResources.faceIdLogo;
        public static final int txy_huiyan_check_bg = DrawableResources.huiyanCheckBg;
        public static final int txy_huiyan_check_success = DrawableResources.huiyanCheckSuccess;
        public static final int txy_huiyan_checkbox_bg = DrawableResources.huiyanCheckboxBg;
        public static final int txy_huiyan_default_button_bg = DrawableResources.huiyanDefaultButtonBg;
        public static final int txy_huiyan_head_guide_frame = DrawableResources.huiyanHeadGuideFrame;
        public static final int txy_huiyan_icon_back = DrawableResources.huiyanIconBack;
        public static final int txy_prepare_face_head_black = DrawableResources.prepareFaceHeadBlack;
        public static final int txy_prepare_face_head_white = DrawableResources.prepareFaceHeadWhite;
        public static final int txy_result_btn_bg = DrawableResources.resultBtnBg;
        public static final int txy_wait_face_head = DrawableResources.waitFaceHead;

    }

    public static final class dimen {
        public static final int txy_auth_circle_bot_720_size = DimenResources.authCircleBot720Size;
        public static final int txy_auth_circle_size = DimenResources.authCircleSize;
        public static final int txy_auth_head_bg_width_land = DimenResources.authHeadBgWidthLand;
        public static final int txy_auth_head_bot_720_size = DimenResources.authHeadBot720Size;
        public static final int txy_auth_head_default_720_height = DimenResources.authHeadDefault720Height;
        public static final int txy_auth_head_default_height = DimenResources.authHeadDefaultHeight;
        public static final int txy_auth_head_size = DimenResources.authHeadSize;
        public static final int txy_auth_head_size_land = DimenResources.authHeadSizeLand;
        public static final int txy_auth_view_move = DimenResources.authViewMove;
        public static final int txy_auth_view_move_land = DimenResources.authViewMoveLand;
        public static final int txy_protocol_line_space = DimenResources.protocolLineSpace;
        public static final int txy_protocol_line_space_land = DimenResources.protocolLineSpaceLand;
        public static final int txy_protocol_margin_size = DimenResources.protocolMarginSize;
        public static final int txy_tips_extra_text_size = DimenResources.tipsExtraTextSize;
        public static final int txy_tips_extra_text_size_en = DimenResources.tipsExtraTextSizeEn;
        public static final int txy_tips_text_size = DimenResources.tipsTextSize;
        public static final int txy_tips_text_size_en = DimenResources.tipsTextSizeEn;
        public static final int txy_title_margin_top = DimenResources.titleMarginTop;
        public static final int txy_wait_cancel_margin_top = DimenResources.waitCancelMarginTop;
    }

    public static final class color {
        public static final int txy_action_bg = ColorResources.actionBg;
        public static final int txy_animation_end_color = ColorResources.animationEndColor;
        public static final int txy_animation_mid_color = ColorResources.animationMidColor;
        public static final int txy_animation_start_color = ColorResources.animationStartColor;
        public static final int txy_auth_bg_circle = ColorResources.authBgCircle;
        public static final int txy_auth_bg_green_tip = ColorResources.authBgGreenTip;
        public static final int txy_auth_bg_red_error = ColorResources.authBgRedError;
        public static final int txy_black = ColorResources.black;
        public static final int txy_black_text = ColorResources.blackText;
        public static final int txy_blue = ColorResources.blue;
        public static final int txy_btn_bg = ColorResources.btnBg;
        public static final int txy_btn_bg_disable = ColorResources.btnBgDisable;
        public static final int txy_btn_unable = ColorResources.btnUnable;
        public static final int txy_button_color_press = ColorResources.buttonColorPress;
        public static final int txy_circle_color = ColorResources.circleColor;
        public static final int txy_divider_color = ColorResources.dividerColor;
        public static final int txy_dlg_no_btn_text = ColorResources.dlgNoBtnText;
        public static final int txy_dlg_text = ColorResources.dlgText;
        public static final int txy_feedback_txt_red = ColorResources.feedbackTxtRed;
        public static final int txy_gray_gap = ColorResources.grayGap;
        public static final int txy_grey_bg = ColorResources.greyBg;
        public static final int txy_grey_text = ColorResources.greyText;
        public static final int txy_line_color = ColorResources.lineColor;
        public static final int txy_red = ColorResources.red;
        public static final int txy_result_text = ColorResources.resultText;
        public static final int txy_sdk_base_blue = ColorResources.sdkBaseBlue;
        public static final int txy_sdk_base_blue_white = ColorResources.sdkBaseBlueWhite;
        public static final int txy_sdk_guide_bg = ColorResources.sdkGuideBg;
        public static final int txy_sdk_verify_bg = ColorResources.sdkVerifyBg;
        public static final int txy_solid_btn = ColorResources.solidBtn;
        public static final int txy_text_gray = ColorResources.textGray;
        public static final int txy_white = ColorResources.white;
    }

}

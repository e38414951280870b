/*
 * Lists the four stages of the verification flow, each with its own state.
 */
package com.tencent.cloud.ekyc.ekycsdk.enums;

public enum FlowStage {
    CARD_IDENTIFY, INFO_CONFIRM, FACE_CHECK, CHECK_RESULT;
}

/*
 * Stand-in for the card-detection framework's manual detection state: in manual mode the SDK takes
 * the shot itself, so this state stores nothing.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

public class OcrManualDetectState extends YtFSMBaseState {
}

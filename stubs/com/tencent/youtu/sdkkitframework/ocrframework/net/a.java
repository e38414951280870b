/*
 * Stand-in for the detection framework's network helper (obfuscated class "a"): only its table of
 * request threads, which the SDK clears at teardown. The SDK does no network work through it.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.net;

import java.util.HashMap;
import java.util.Map;

public class a {

    public static a b;

    public Map<Integer, Thread> a = new HashMap<>();
}

/*
 * Static helpers that write to the Android log under one tag, adding a "[ShareSDK]" prefix. They
 * stay silent until isDebug is set to true.
 */
package cn.sharesdk.unity3d;

import android.util.Log;

/**
 * 日志的记录
 */
public class ShareSDKLog {
    private static final String TAG = "ShareSDK-UNITY";

    /**
     * Global switch checked on every call; it is false by default, so nothing is logged.
     */
    public static boolean isDebug = false;

    /**
     * 打印debug日志
     *
     * @param log 输出的信息
     */
    public static void d(String log) {
        // Logs at info level, the same as i.
        if (isDebug) {
            Log.i(TAG, "[ShareSDK]" + log);
        }
    }

    /**
     * 打印info信息
     *
     * @param log 输出的信息
     */
    public static void i(String log) {
        if (isDebug) {
            Log.i(TAG, "[ShareSDK]" + log);
        }
    }

    /**
     * 打印日志
     *
     * @param log 输出的信息
     * @param t   异常信息
     */
    public static void e(String log, Throwable t) {
        if (isDebug) {
            // When logging is on, t must not be null, because its getMessage() is read.
            Log.e(TAG, "[ShareSDK]" + log + "," + t.getMessage());
        }
    }

    public static void w(String log, Throwable t) {
        if (isDebug) {
            // Logs at error level, the same as e.
            Log.e(TAG, "[ShareSDK]" + log + "," + t.getMessage());
        }
    }

}

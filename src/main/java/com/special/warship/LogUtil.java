/*
 * Writes log text to logcat and, while debug is on, also sends it to a named Unity object through
 * UnitySendMessage. InitLogState sets that object and the debug flag. Until it runs, messages go
 * to "Global" with debug off.
 */
package com.special.warship;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class LogUtil {

	static boolean mDebugLog;

	private static String TAG = "TalriTia";

	private static String _unityObj = "Global";

	private static String billingTag = "billing";

	private static String photoTag = "photo ";


	private static final StringBuilder tempCombineBuilder = new StringBuilder();

	public static void InitLogState(String ObjName, String debug){
		_unityObj = ObjName;
		// "0" turns forwarding off and "1" turns it on; any other value leaves the flag as it was.
		if(debug.equals("0")){
			mDebugLog = false;
		}else if(debug.equals("1")){
			mDebugLog = true;
		}
		logDebug("-----InitGooglePay-----objName-== , "+ObjName+"Debug enable??=="+mDebugLog);
	}

	public static void LogBilling(String str){
		logDebug( String.format("%s : %s",billingTag,str) );
		LogUnityError( String.format("%s : %s",billingTag,str) );
	}

	public static void LogPhoto(String str){
		logDebug( String.format("%s : %s",photoTag,str) );
		LogUnityError( String.format("%s : %s",photoTag,str) );
	}

	public static void LogUnityError(String str){
		// LogBilling and LogPhoto reach Unity's ShowErrorLog only in debug mode; logcat always
		// gets them.
		if(mDebugLog){
			DoAfterToUnityMessageNew("ShowErrorLog",str);
		}
	}

	public static void ResultToUnity(String code){
	    DoAfterToUnityMessageNew("OnResultCode",code);
    }

	public static void DoAfterToUnityMessageNew(String method,String message){
		UnityPlayer.UnitySendMessage(_unityObj, method, message);

		// ShowErrorLog messages are not echoed to logcat here, but every other method call is.
		if (method.equals("ShowErrorLog")){

		} else {
			logDebug("---googleplay pay obj="+_unityObj+"  func="+method+"  args="+message);
		}
	}

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	public static void logError(String msg, boolean logUnity) {
        Log.e(TAG, msg);
        if (logUnity) {
            LogUtil.LogUnityError(msg);
        }
	}

	/**
	 * Reuses one static builder, emptied on each call. Every value gets a trailing tab, so
	 * {"a","b"} yields "a\tb\t".
	 */
	public static String CombineStringArray(String[] vals){
		tempCombineBuilder.delete(0, tempCombineBuilder.length());
		for (String val : vals) {
			tempCombineBuilder.append(val).append("\t");
		}
		return tempCombineBuilder.toString();
	}

	/**
	 * Same layout as CombineStringArray: {1,2} yields "1\t2\t", and an empty array yields "".
	 */
	public static String CombineIntArray(int[] vals){
		tempCombineBuilder.delete(0, tempCombineBuilder.length());
		for (int val : vals) {
			tempCombineBuilder.append(val).append("\t");
		}
		return tempCombineBuilder.toString();
	}
}

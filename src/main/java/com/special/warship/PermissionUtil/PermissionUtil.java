/*
 * Decides whether the camera or gallery flow may start now and, when a permission is missing, asks
 * the platform for it; the answer comes back later through onRequestPermissionsResult, which
 * routes it by request code to MainActivity or to the PhotoUtil. CheckPermissionCamera and
 * CheckPermissionPick choose the permission set by API level and pass it to CheckPermission.
 * CheckPermission lists the permissions still counted as denied and, if there are any, starts a
 * request through askPermission. A true result means the caller may go on at once; false means a
 * request is pending or the check failed. askFilePermission separately grants URI access to the
 * activities that will handle a photo intent.
 */
package com.special.warship.PermissionUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.special.warship.LogUtil;
import com.special.warship.MainActivity;
import com.special.warship.Photo.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult compares the
     * callback's code against them, so each must stay distinct.
     */
    public static int READ_PHONE_STATE = 0x1;
    public static int PERMISSION_TAKECAMERA = 10;
    public static int PERMISSION_TAKEPICK = 11;

    //权限内容
    public static String[] ReadPhoneState = new String[]{
            Manifest.permission.READ_PHONE_STATE};

    public static String[] CameraPermission = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * From API 30 (Android 11) only the camera permission is requested; the storage pair is
     * requested only on older versions.
     */
    public static String[] CameraPermission_Since30 = new String[]{
            Manifest.permission.CAMERA};

    public static String[] PickPermission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * check take camera permission
     */
    public static boolean CheckPermissionCamera(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return CheckPermission(act, CameraPermission_Since30, PERMISSION_TAKECAMERA);
        } else {
            return CheckPermission(act, CameraPermission, PERMISSION_TAKECAMERA);
        }
    }

    /**
     * check pick photo permission
     */
    public static boolean CheckPermissionPick(Activity act) {
        // From API 30 no permission is requested and the pick flow starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        } else
            return CheckPermission(act, PickPermission, PERMISSION_TAKEPICK);
    }


    /**
     * Returns true when every permission is already granted. Returns false when a request was just
     * started, in which case the flow resumes in onRequestPermissionsResult with requestcode. Also
     * returns false when an exception was caught and logged.
     */
    public static boolean CheckPermission(Activity act, String[] permissionsArr, int requestcode) {
        try {
            //如果需要动态请求，则进行请求，没有的就默认为true
            List<String> deniedPermissions = PermissionUtil.getDeniedPermissions(act, permissionsArr);
            boolean hasDenied = !deniedPermissions.isEmpty();
            if (hasDenied) {
                //返回true表示已发起权限请求
                boolean requested = PermissionUtil.askPermission(act, permissionsArr, requestcode);
                return !requested;
            } else
                return true;
        } catch (Exception ex) {
            LogUtil.logError("CheckPermissino : " + LogUtil.CombineStringArray(permissionsArr) + "== error : " + ex.getMessage(), true);
        }
        return false;
    }

    public static boolean askPermission(Activity act, String[] permissions, int requestCode) {

        List<String> deniedPermissions = getDeniedPermissions(act, permissions);
        if (!deniedPermissions.isEmpty()) {
            String[] permissions_remain = deniedPermissions.toArray(new String[0]);
            ActivityCompat.requestPermissions(act, permissions_remain, requestCode);
            return true;
        }
        return false;
    }

    /**
     * On Android 11 (API level 30) and higher, grants read and write access to the given URI
     * to every package that can handle the intent.
     */
    public static void askFilePermission(Activity act, Intent taskIntent, Uri uriPermission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // MATCH_DEFAULT_ONLY limits the list to activities that accept CATEGORY_DEFAULT, which
            // are the ones the intent can actually start.
            List<ResolveInfo> resInfoList = act.getPackageManager().queryIntentActivities(taskIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                act.grantUriPermission(resolveInfo.activityInfo.packageName, uriPermission,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * A permission counts as denied when it is not granted, or when the platform says a rationale
     * should be shown for it. With an empty input the list is empty, and CheckPermission then
     * returns true.
     */
    public static List<String> getDeniedPermissions(Activity act, String[] permissionsArr) {
        List<String> permission = new ArrayList<>();
        for (String permissionStr : permissionsArr) {
            if (ContextCompat.checkSelfPermission(act, permissionStr) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(act, permissionStr)) {
                permission.add(permissionStr);
            }
        }
        return permission;
    }

    /**
     * 校验所有请求的权限结果，只有全部通过才返回true
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        // The platform delivers an empty array when the request is cancelled: not granted.
        if (grantResults.length == 0) {
            return false;
        }
        // E.g. {0, -1} returns false at the second entry, since PERMISSION_GRANTED is 0 and
        // PERMISSION_DENIED is -1.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must be fed from the activity's permission callback; codes other than the three here are
     * ignored. A denial on the camera or pick code sends the GetRightsTips message with an empty
     * payload. A grant resumes the matching PhotoUtil step, or does nothing when photoUtil is
     * null.
     */
    public static void onRequestPermissionsResult(MainActivity main, int requestCode, String[] permission, int[] grantResults, PhotoUtil photoUtil) {
        LogUtil.logDebug("----onRequestPermissionsResult permission----" + LogUtil.CombineStringArray(permission));
        LogUtil.logDebug("----onRequestPermissionsResult grantResults----" + LogUtil.CombineIntArray(grantResults));

        if (requestCode == PermissionUtil.READ_PHONE_STATE) {
            if (!verifyPermissions(grantResults)) {
                main.ReadPhoneStateError();
            } else {
                main.ReadPhoneStateOK();
            }

        } else if (requestCode == PermissionUtil.PERMISSION_TAKECAMERA) {
            if (!verifyPermissions(grantResults)) {
                LogUtil.DoAfterToUnityMessageNew("GetRightsTips", "");
            } else {
                // permission has been granted, continue as usual
                if (photoUtil != null)
                    photoUtil.StartCamera();
            }
        } else if (requestCode == PermissionUtil.PERMISSION_TAKEPICK) {
            if (!verifyPermissions(grantResults)) {
                LogUtil.DoAfterToUnityMessageNew("GetRightsTips", "");
            } else {
                // permission has been granted, continue as usual
                if (photoUtil != null)
                    photoUtil.StartPick();
            }
        }
    }
}

/*
 * Drives getting a photo from the camera or the gallery, cropping it to a square and handing back
 * its file path. TakePhotoChoose and TakePickChoose check permissions, then StartPhotoActivity
 * launches the camera or the picker. MainActivity must pass results to onActivityResult, which
 * copies a picked image into the app file, starts the crop, and after the crop compresses the file
 * and sends its path. Every step reads and writes the one file named by photoFileName, so a new
 * flow overwrites the previous photo.
 */
package com.special.warship.Photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.special.warship.LogUtil;
import com.special.warship.MainActivity;
import com.special.warship.PermissionUtil.PermissionUtil;

import java.io.File;

public class PhotoUtil {

    /**
     * Activity request codes; onActivityResult branches on them, so they must stay distinct.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 9991;
    private static final int PHOTO_REQUEST_PICK = 9992;
    private static final int PHOTO_REQUEST_CUT = 9993;
    private static final String IMAGE_TYPE = "image/*";
    private final String photoFileName;

    public MainActivity main;

    //region //PhotoUtil
    public PhotoUtil(MainActivity main) {
        photoFileName = "role_photo.png";
        this.main = main;
    }

    /**
     * When permission is missing, the request is started and the flow resumes in StartCamera
     * through PermissionUtil.onRequestPermissionsResult.
     */
    public void TakePhotoChoose() {
        if (PermissionUtil.CheckPermissionCamera(main)) {
            StartCamera();
        }
    }

    public void StartCamera() {

        StartPhotoActivity(MediaStore.ACTION_IMAGE_CAPTURE, PHOTO_REQUEST_TAKEPHOTO);
    }

    /**
     * Same pattern as TakePhotoChoose for the gallery; from API 30 the pick starts at once.
     */
    public void TakePickChoose() {
        if (PermissionUtil.CheckPermissionPick(main)) {
            StartPick();
        }
    }

    public void StartPick() {
        StartPhotoActivity(Intent.ACTION_PICK, PHOTO_REQUEST_PICK);
    }

    public void StartPhotoActivity(String intentName, int requestType) {
        try {
            LogUtil.logDebug("==start==StartPhotoActivity==intentName==" + intentName + "==requestType==" + requestType);
            Intent taskIntent = new Intent(intentName);

            if (requestType == PHOTO_REQUEST_PICK) {
                // the user is picking an image.
                taskIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
            } else if (requestType == PHOTO_REQUEST_TAKEPHOTO) {
                // The camera writes the full image into the app file through this content URI
                // instead of returning a small bitmap in the result.
                taskIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtility.GetCacheUri(main, photoFileName));
            }

            taskIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // On API 30 and above, grants the app file's URI to each activity matching the intent;
            // this happens for the pick request as well as the capture request.
            PermissionUtil.askFilePermission(main, taskIntent, FileUtility.GetCacheUri(main, photoFileName));

            // requestType doubles as the request code that onActivityResult checks.
            main.startActivityForResult(taskIntent, requestType);
            LogUtil.logDebug("==end==StartPhotoActivity==intentName==" + intentName + "==requestType==" + requestType);
        } catch (Exception ex) {
            LogUtil.logError("StartPhotoActivity intentName : " + intentName + " , requestType : " + requestType + " ,error : " + ex.getMessage(), true);
        }
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 512 by 512 and written to outputUri;
     * return-data false means the image is not sent back in the result intent. Its result comes
     * back with PHOTO_REQUEST_CUT.
     */
    public void performCrop(Uri inputFileUri, Uri outputUri) {
        try {
            LogUtil.logDebug("start performCrop --- Build.VERSION.SDK_INT :" + Build.VERSION.SDK_INT + "== uri :" + inputFileUri);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(inputFileUri, IMAGE_TYPE);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 512);
            intent.putExtra("outputY", 512);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Only the input URI is granted here; the one caller passes the same URI for input and
            // output.
            PermissionUtil.askFilePermission(main, intent, inputFileUri);
            main.startActivityForResult(intent, PHOTO_REQUEST_CUT);
            LogUtil.logDebug("end performCrop --- intent com.android.camera.action.CROP ");
        } catch (Exception ex) {
            LogUtil.logError("performCrop :  inputUri : " + inputFileUri + " , outputUri : " + outputUri + " ,error : " + ex.getMessage(), true);
        }
    }

    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        LogUtil.logDebug("onActivityResult---" + requestCode + "," + resultCode + "," + data);
        try {
            // Cancelled or failed results are ignored, so no message is sent for them.
            if (resultCode == Activity.RESULT_OK) {
                //inputUri  原始文件
                Uri inputUri = null;
                // When the result carries no data URI, as can happen after a capture to
                // EXTRA_OUTPUT, the app file is taken as the input.
                if (data != null && data.getData() != null)
                    inputUri = data.getData();
                else
                    inputUri = FileUtility.GetCacheUri(main, photoFileName);

                if (requestCode == PHOTO_REQUEST_PICK)
                {
                    //这个有可能是其他软件的文件路径,也有可能是file路径。所以才转为 FileProvider的情况。
                    //此处如果是Content scheme，会有security问题。所以这里要是有可能不是自己的文件，先转成自己的。
                    FileUtility.saveImageToAppDirectory(main, inputUri, photoFileName);
                }

                //outUri  裁剪后结果文件
                Uri outUri = FileUtility.GetCacheUri(main,photoFileName);
                LogUtil.LogPhoto("outUri is null====" + outUri);

                if (requestCode == PHOTO_REQUEST_PICK || requestCode == PHOTO_REQUEST_TAKEPHOTO) {
                    // Input and output are the same app file, so the crop overwrites the photo in
                    // place.
                    performCrop(outUri, FileUtility.GetCacheUri(main, photoFileName));
                } else if (requestCode == PHOTO_REQUEST_CUT) {
                    boolean iscompress = FileUtility.CompressImage(main, outUri);
                    File checkfile = FileUtility.GetCacheFile(main, photoFileName);

                    LogUtil.LogPhoto("compress over "
                                + " iscompress : " + iscompress
                                + ", outUri : " + outUri
                                + ", fileExists : " + checkfile.exists()
                                + ", filePath : " + checkfile.getPath()
                    );

                    // The path is sent only when compression succeeded and the file is non-empty;
                    // otherwise only the log above records the outcome.
                    if(iscompress && checkfile.exists() && checkfile.length() > 0)
                    {
                        LogUtil.DoAfterToUnityMessageNew("ShowPhotoFilePath", checkfile.getPath());
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.LogPhoto("onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + data+", exception :"+ex.getMessage());
        }
    }
    //endregion
}

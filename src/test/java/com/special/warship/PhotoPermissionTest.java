/*
 * Robolectric tests drive MainActivity's phone-state permission and its camera, gallery and crop
 * flow. Each test calls the activity's entry points, then feeds back what Android would:
 * permission answers through onRequestPermissionsResult, and app results through onActivityResult
 * under the TAKE, PICK and CROP codes. Started apps are read from the activity's shadow, with
 * permission dialogs skipped, and messages sent to Unity are read through Unity.messages. The
 * single file role_photo.png serves as the camera output, the copy of a picked image and the crop
 * target. Each successful flow therefore ends in cropAndReport, which checks for one
 * ShowPhotoFilePath message naming that file.
 */
package com.special.warship;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The phone-state permission, and taking or picking a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPermissionTest {

    /**
     * Request codes the activity is expected to start the camera, the gallery pick and the crop
     * with; results are fed back under the same codes.
     */
    private static final int TAKE = 9991;
    private static final int PICK = 9992;
    private static final int CROP = 9993;
    /**
     * Content URI the file provider must give for role_photo.png; both the camera's EXTRA_OUTPUT
     * and the crop's data are compared with it.
     */
    private static final Uri PHOTO = Uri.parse("content://com.special.warship.provider/files/role_photo.png");

    private MainActivity activity;
    private File photo;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots per process; each test is a new app with its own files.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection; left filled, a later
        // test would resolve PHOTO against an earlier test's files directory.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // setup() takes the activity from create through resume, so each test starts from a
        // running activity.
        activity = StartTest.start(StartTest.launch());
        // Every photo message checked below starts with "Global.", the first argument given here.
        activity.InitGooglePay("Global", "key", "0", "channel");
        photo = new File(activity.getFilesDir(), "role_photo.png");
    }

    /**
     * Encodes a solid red bitmap of the given size as PNG; quality 100 has no effect since PNG is
     * lossless, and the distinct sizes let a test tell which image ended up in the photo file.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Answers one permission straight into the activity's callback, as the system would after its
     * dialog; Robolectric's granted-permission state is left unchanged.
     */
    private void grant(int requestCode, String permission) {
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private void deny(int requestCode, String permission) {
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** The next app started for a result, past the system's permission dialog. */
    private ShadowActivity.IntentForResult nextStarted() {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric records each requestPermissions call as an activity started for a result
        // with this action, so such entries are dropped; null means no other app was started.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** The crop app answers: it is started for the photo, and its result is reported to Unity. */
    private void cropAndReport() {
        ShadowActivity.IntentForResult crop = nextStarted();
        // The crop must be asked for PHOTO at a 1:1 aspect with 512 by 512 output.
        assertEquals(CROP, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(PHOTO, crop.intent.getData());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        assertEquals(512, crop.intent.getIntExtra("outputX", 0));
        assertEquals(512, crop.intent.getIntExtra("outputY", 0));

        // The result carries no data intent, so the report can only come from the photo file,
        // which must still decode as PNG afterwards.
        activity.onActivityResult(CROP, Activity.RESULT_OK, null);
        assertEquals(1, Unity.messages("ShowPhotoFilePath").size());
        assertEquals("Global.ShowPhotoFilePath(" + photo.getPath() + ")", Unity.messages("ShowPhotoFilePath").get(0));
        assertEquals("image/png", decodedType(photo));
    }

    /**
     * Reads only the image header; for a file that is not a decodable image outMimeType stays null
     * and the PNG check fails.
     */
    private static String decodedType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outMimeType;
    }

    @Test
    public void phoneStatePermissionIsAskedAndAnswered() {
        // The phone-state request is expected under request code 1 with that one permission.
        activity.requestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // Each answer adds exactly one message of its own kind: a grant gives GetPhoneStateInfoOk,
        // a denial GetPhoneStateInfoNo.
        grant(1, Manifest.permission.READ_PHONE_STATE);
        assertEquals(1, Unity.messages("GetPhoneStateInfoOk").size());
        deny(1, Manifest.permission.READ_PHONE_STATE);
        assertEquals(1, Unity.messages("GetPhoneStateInfoNo").size());
    }

    @Test
    public void takenPhotoIsCroppedAndReported() throws Exception {
        // Without the camera permission, TakePhotoChoose first asks for it under request code 10;
        // the camera starts only after the grant.
        activity.TakePhotoChoose();
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(10, Manifest.permission.CAMERA);

        ShadowActivity.IntentForResult camera = nextStarted();
        assertEquals(TAKE, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(PHOTO, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Acts as the camera: writes a 64 by 48 PNG to the output file before reporting RESULT_OK
        // with no data.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(64, 48));
        }
        activity.onActivityResult(TAKE, Activity.RESULT_OK, null);
        cropAndReport();
    }

    @Test
    public void cameraPermissionDeniedSendsTheTip() {
        activity.TakePhotoChoose();
        // A refused camera sends GetRightsTips to Unity and starts nothing.
        deny(10, Manifest.permission.CAMERA);
        assertEquals(1, Unity.messages("GetRightsTips").size());
        assertNull(nextStarted());
    }

    @Test
    public void interruptedRequestsCountAsDenied() {
        // Android answers a request made while the first dialog is still open with empty arrays.
        activity.requestPermission();
        // Nothing is granted or denied here, yet three requests in a row must yield one
        // phone-state refusal, no phone-state success, one rights tip and no camera, so an empty
        // answer must count as a refusal.
        activity.requestPermission();
        activity.TakePhotoChoose();
        assertEquals(1, Unity.messages("GetPhoneStateInfoNo").size());
        assertTrue(Unity.messages("GetPhoneStateInfoOk").isEmpty());
        assertEquals(1, Unity.messages("GetRightsTips").size());
        assertNull(nextStarted());
    }

    @Test
    public void cameraAlreadyAllowedStartsTheCamera() {
        // With the permission already held by the application, no answer is fed in and the next
        // started app must be the camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.TakePhotoChoose();
        assertEquals(TAKE, nextStarted().requestCode);
    }

    @Test
    public void pickedImageIsCopiedCroppedAndReported() {
        activity.TakePickChoose();
        ShadowActivity.IntentForResult pick = nextStarted();
        assertEquals(PICK, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick asks the gallery for any image type from external media.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals("image/*", pick.intent.getType());

        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The shadow content resolver serves an 80 by 60 PNG for the picked URI; width 80 proves
        // the activity copied it into the photo file before starting the crop.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(80, 60)));
        activity.onActivityResult(PICK, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(80, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        cropAndReport();
    }

    @Test
    public void cancelledResultsSendNothing() {
        // Cancelled camera and crop results start no crop and report no path.
        activity.onActivityResult(TAKE, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(CROP, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted());
        assertTrue(Unity.messages("ShowPhotoFilePath").isEmpty());
    }

    @Test
    public void cropResultOverAnEmptyFileSendsNothing() throws Exception {
        // Makes a zero-byte photo file, so a crop reporting RESULT_OK over it must still send no
        // ShowPhotoFilePath message.
        new FileOutputStream(photo).close();
        activity.onActivityResult(CROP, Activity.RESULT_OK, null);
        assertTrue(Unity.messages("ShowPhotoFilePath").isEmpty());
    }
}

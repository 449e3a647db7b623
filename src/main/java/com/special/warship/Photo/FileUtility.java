/*
 * Keeps the photo as a named file in the app's internal files directory and exposes it as a
 * FileProvider content URI, so other apps' activities can write or read it. GetCacheUri and
 * GetCacheFile both create the empty file when it is missing, and both return null after logging
 * any failure. saveImageToAppDirectory copies a picked image into that file, and CompressImage
 * rewrites an image in place as PNG.
 */
package com.special.warship.Photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.special.warship.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtility {

    /**
     * The authority is the package name plus ".provider". FileProvider.getUriForFile throws when
     * no provider with that authority covers the files directory; that exception is logged and the
     * method returns null.
     */
    public static Uri GetCacheUri(Activity act, String photoname) {
        Uri photoUri = null;
        try {
            File outputImage = null;
            File tmpdir = act.getFilesDir();
            if (!tmpdir.exists())
                tmpdir.mkdirs();
            outputImage = new File(tmpdir, photoname);
            if (outputImage != null && !outputImage.exists())
                outputImage.createNewFile();

            String authority = act.getApplicationContext().getPackageName()+".provider";
            //file:// - URI 具有 file 方案，指向本地文件系统；
            //content:// - 而 URI 具有 content 方案，指向 ContentProvider；
            //不同分区的数据进行共享分享
            photoUri = FileProvider.getUriForFile(act, authority, outputImage);
        } catch (IOException ex) {
            LogUtil.LogPhoto("GetPhotoCacheUri IOException: "+ex.getMessage());
        }  catch (Exception ex) {
            LogUtil.LogPhoto("GetPhotoCacheUri Error: "+ex.getMessage());
        }
        return photoUri;
    }

    /**
     * Same file as GetCacheUri but returned as a File, so callers can check its existence and
     * length.
     */
    public static File GetCacheFile(Activity act, String photoname) {
        File outputImage = null;
        try {

            File tmpdir = act.getFilesDir();
            if (!tmpdir.exists())
                tmpdir.mkdirs();
            outputImage = new File(tmpdir, photoname);
            if (outputImage != null && !outputImage.exists())
                outputImage.createNewFile();
            return outputImage;
        } catch (IOException ex) {
            LogUtil.LogPhoto("GetPhotoCacheUri IOException: "+ex.getMessage());
        }  catch (Exception ex) {
            LogUtil.LogPhoto("GetPhotoCacheUri Error: "+ex.getMessage());
        }
        return null;
    }

    /**
     * Decodes the source into a bitmap and writes it as JPEG at quality 100 under saveFileName.
     * Failures are only logged, which can leave the target empty or partly written.
     */
    public static void saveImageToAppDirectory( Activity act , Uri imageUri, String saveFileName) {
        ContentResolver contentResolver = act.getContentResolver();
        try {
            LogUtil.logDebug("saveImage start : imageUri : " + imageUri + " , saveFileName : " + saveFileName);
            // A null result makes the next line throw, and the generic catch logs it.
            File tmpFile = GetCacheFile(act, saveFileName);
            LogUtil.logDebug("saveImage : input : "+ imageUri + " , saveFile : " + tmpFile.getAbsolutePath());

            // Opening the stream truncates the target file before the source is read, so the
            // source must not be this same file. Both streams are closed on every path.
            try (FileOutputStream outputStream = new FileOutputStream(tmpFile);
                 InputStream is = contentResolver.openInputStream(imageUri)) {

                // decodeStream returns null for data it cannot decode, and compress then throws
                // into the generic catch.
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            }
            LogUtil.logDebug("saveImage end");
        } catch (IOException e) {
            LogUtil.LogPhoto("saveImage imageUri :" + imageUri + " , saveFileName : " + saveFileName + ", IOError saving image"+e.getMessage());
            e.printStackTrace();
        }  catch (Exception e) {
            LogUtil.LogPhoto("saveImage imageUri :" + imageUri + " , saveFileName : " + saveFileName + ", Error saving image"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Loads the whole image into memory first, then opens the same URI for writing and writes PNG.
     * The order matters: opening the output truncates the file, so doing it before the read would
     * erase the source.
     */
    public static boolean CompressImage(Activity act, final Uri fileUri) throws IOException {
        LogUtil.logDebug("CompressImage start : uri : " + fileUri);
        final int quality = 40;
        Bitmap bitmap = null;
        OutputStream output = null;
        boolean iscompress;
        try {
            // ImageDecoder exists from API 28; older versions read the stream with BitmapFactory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source source =
                        ImageDecoder.createSource(act.getContentResolver(), fileUri);
                bitmap = ImageDecoder.decodeBitmap(source);
            } else {
                try (InputStream input = act.getContentResolver().openInputStream(fileUri)) {
                    bitmap = BitmapFactory.decodeStream(input);
                }
            }
            output = act.getContentResolver().openOutputStream(fileUri);
            // PNG is lossless, so Bitmap.compress ignores the quality of 40 here.
            iscompress = bitmap.compress(Bitmap.CompressFormat.PNG, quality, output);
        } catch (IOException ioEx) {
            LogUtil.LogPhoto("CompressImage compress ioEx Error::" + ioEx.getMessage());
            iscompress = false;
            ioEx.printStackTrace();
        } catch (Exception ex) {
            LogUtil.LogPhoto("CompressImage compress Error::" + ex.getMessage());
            iscompress = false;
            ex.printStackTrace();
        } finally {
            // An exception thrown while closing is not caught and leaves the method through its
            // throws clause.
            if (output != null)
                output.close();
        }
        LogUtil.logDebug("Exit CompressImage" + iscompress);
        return iscompress;
    }
}

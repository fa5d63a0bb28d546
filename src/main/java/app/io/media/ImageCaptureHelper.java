/*
 * Launches the system camera to take a photo into a new timestamped JPEG file and returns that
 * file. Before Android 10 the output URI comes from a MediaStore insert, and the file sits under a
 * cache folder on external storage. From Android 10 on, the URI comes from a FileProvider over the
 * app's external pictures directory. The result reaches onActivityResult with request code 1003.
 */
package app.io.media;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.oaid.FolderUtils;

import java.io.File;
import java.security.MessageDigest;

/**
 * 拍照帮助类
 */
public abstract class ImageCaptureHelper {

    /**
     * Computed once by getCacheDir and reused on every later call, whatever context is passed
     * then.
     */
    public static String cacheDir;

    /**
     * 计算指定字符串的 md5 十六进制值
     */
    public static String md5Hex(String string) {
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest hasher=MessageDigest.getInstance("MD5");
            byte[] hash=hasher.digest(string.getBytes());
            for (byte b : hash) {
                // Pads bytes below 0x10 with a leading zero so each byte gives two hex digits, for
                // example 0x0A becomes "0a", and an MD5 digest gives 32 characters.
                if ((b & 0xFF) < 0x10)
                    hexString.append("0");
                hexString.append(Integer.toHexString(b & 0xFF));
            }
        } catch (Exception e) {
            // On failure, the text built so far is returned.
            e.printStackTrace();
        }
        return hexString.toString();
    }

    public static String getPictureDir(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return getCacheDir(context) + File.separator + "pic" + File.separator;
        } else {
            File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            return directory.getPath() + File.separator;
        }
    }

    /**
     * 获取缓存的目录
     */
    public static String getCacheDir(Context context) {
        if (cacheDir == null) {
            String packageName = "";
            if (context != null) {
                packageName = context.getPackageName();
            }
            // The folder name is the hash of the package name plus a suffix, so each package gets
            // its own folder under download.
            cacheDir =
                    Environment.getExternalStorageDirectory().getPath() + File.separator + "download" + File.separator + md5Hex(
                            packageName + "cache_sobot");
        }
        return cacheDir;
    }

    public static Uri getFileUri(Context context, File file) {
        // getUriForFile needs a FileProvider registered under this authority whose paths cover the
        // file, or it throws IllegalArgumentException.
        String authority = context.getPackageName() + ".sobot_fileprovider";
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * 调起系统相机拍照
     *
     * @return image location
     */
    public static File captureImage(Activity parentActivity) {
        return startImageCapture(parentActivity, null);
    }

    public static File startImageCapture(Activity parentActivity, Fragment parentFragment) {
        File image = new File(getPictureDir(parentActivity) + System.currentTimeMillis() + ".jpg");
        // Parent directories are created before the camera app writes the file.
        FolderUtils.createParentDirs(image.getParentFile());
        Uri photoUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            /* Android 10 以前通过 MediaStore 插入图片记录来获取保存原图的 uri */
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
            // The MediaStore row records the target path, and its content URI becomes the camera's
            // output.
            photoUri = parentActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            photoUri = getFileUri(parentActivity, image);
        }
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Starting from the fragment sends the result to that fragment's onActivityResult instead
        // of the activity's.
        if (parentFragment != null) {
            parentFragment.startActivityForResult(captureIntent, 1003);
        } else {
            parentActivity.startActivityForResult(captureIntent, 1003);
        }
        // The photo exists at this path only after the camera returns a successful result.
        return image;
    }
}

package com.dradefen.sudokuduel.utilities.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictUtil {

    private static final int JPEG_QUALITY = 90;

    private static String mProgramPath = "/";

    /**
     * The folder under external storage that pictures are kept in, e.g. "/sudokuduel/".
     */
    public static void setProgramPath(String programPath) {
        mProgramPath = programPath;
    }

    private static File getFile(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), mProgramPath + fileName);
    }

    /**
     * Writes the bitmap as a JPEG, replacing any earlier file. A null bitmap writes nothing.
     */
    public static void saveToFile(String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        File file = getFile(fileName);
        file.getParentFile().mkdirs();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Null when there is no such file.
     */
    public static Bitmap loadFromFile(String fileName) {
        File file = getFile(fileName);
        if (!file.exists()) {
            return null;
        }

        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * The bitmap as JPEG bytes in Base64, null for a null bitmap.
     */
    public static String getStringFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null for a null string (a user without a picture).
     */
    public static Bitmap getBitmapFromString(String string) {
        if (string == null) {
            return null;
        }

        byte[] bytes = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

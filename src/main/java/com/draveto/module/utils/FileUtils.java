/*
 * Small file helpers: testing for and reading text assets, building timestamped file names, and
 * writing a string to a file. Failures are logged or ignored and reported through the return value
 * (false or null) instead of being thrown.
 */
package com.draveto.module.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * A SimpleDateFormat pattern, not a file name: generateFileName formats the current time with
     * it, down to milliseconds.
     */
    private static final String FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS";
    public static final String PNG_EXTENSION = ".png";
    public static final String JPG_EXTENSION = ".jpg";

    public static boolean isAssetExists(Context context, String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
        } catch (Exception e) {
            // Opening is the existence test, so any failure to open, not only a missing asset,
            // yields false.
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    public static String readAssetsTextFile(Context context, String path) {
        String str = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));
            StringBuilder sbs = new StringBuilder();
            String buffer;
            // readLine drops line terminators and each line gets '\n' back, so every line ends
            // with a newline and CRLF becomes LF; for example "a\r\nb" reads as "a\nb\n".
            while ((buffer = reader.readLine()) != null) {
                sbs.append(buffer).append('\n');
            }
            str = sbs.toString();

        } catch (Exception e) {
            // str is still null here, so any read error makes the method return null.
            Log.e(TAG, "readAssetsTextFile failed", e);

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }

        return str;
    }

    public static String generateFileName(String ext) {
        // Locale.US keeps the digits ASCII whatever the device locale; two calls in the same
        // millisecond produce the same name.
        SimpleDateFormat sdf = new SimpleDateFormat(FILENAME, Locale.US);
        return sdf.format(System.currentTimeMillis()) + ext;
    }

    public static boolean writeTextToFile(String text, File dstFile) {
        FileOutputStream fout = null;
        boolean result = false;
        try {
            fout = new FileOutputStream(dstFile);
            // getBytes uses the platform default charset, and the target file is created or
            // overwritten.
            fout.write(text.getBytes());
            result = true;

        } catch (Exception e) {
            Log.d(TAG, "writeTextToFile failed", e);

        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                    // result was already set to true, so a failed close by itself does not change
                    // the return value.
                    Log.d(TAG, "close failed", e);
                }
            }
        }
        return result;
    }
}

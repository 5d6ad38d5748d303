/*
 * Memory-maps a model file stored in the app's assets, logging and returning null when the asset
 * cannot be opened or mapped.
 */
package com.draveto.module.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class TFLiteUtils {

    private static final String TAG = "FileUtils";

    public static MappedByteBuffer loadModelFile(Context context, String fileName) {
        try {
            try (AssetFileDescriptor fileDescriptor = context.getAssets().openFd(fileName)) {
                FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
                FileChannel fileChannel = inputStream.getChannel();
                long startOffset = fileDescriptor.getStartOffset();
                long declaredLength = fileDescriptor.getDeclaredLength();

                // The asset sits inside the package file, so the map covers only its byte range
                // starting at startOffset; the mapping stays valid after the channel and
                // descriptor are closed.
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadModelFile failed", e);
            return null;
        }
    }
}

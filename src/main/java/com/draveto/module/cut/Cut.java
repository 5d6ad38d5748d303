/*
 * Wraps a native segmentation library that fills a new bitmap from an input bitmap. onCreate loads
 * two TFLite model files through TFLiteUtils and passes them to a native context, whose handle is
 * kept in mNativeContext. cut and onDestroy both pass that handle back, so onCreate must run
 * first.
 */
package com.draveto.module.cut;

import android.content.Context;
import android.graphics.Bitmap;

import com.draveto.module.utils.TFLiteUtils;

import java.nio.ByteBuffer;

public class Cut {

    private static final String OBJECTS_SEGMENTATION_MODEL =
            "cut/lite-model_deeplabv3_1_metadata_2.tflite";

    private static final String HAIR_SEGMENTATION_MODEL =
            "cut/hair_segmentation.tflite";

    static {
        // Runs once when the class is initialised, before any native method here can be called.
        System.loadLibrary("cut");
    }

    private long mNativeContext;

    public void onCreate(Context context) {
        mNativeContext = nativeInitContext(
                TFLiteUtils.loadModelFile(context, OBJECTS_SEGMENTATION_MODEL),
                TFLiteUtils.loadModelFile(context, HAIR_SEGMENTATION_MODEL)
        );
    }

    public void onDestroy() {
        nativeCloseContext(mNativeContext);
    }

    public Bitmap cut(Bitmap input) {
        // The output has the input's size and is always ARGB_8888, whatever the input's config.
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        int ret = nativeCut(mNativeContext, input, output);
        // Any nonzero native result makes cut return null instead of the bitmap the native code
        // may have partly written.
        if (ret != 0) {
            return null;
        }
        return output;
    }

    private native int nativeCut(long ctx, Bitmap inBitmap, Bitmap outBitmap);

    public native long nativeInitContext(ByteBuffer objectsModel, ByteBuffer hairModel);

    public native void nativeCloseContext(long ctx);
}

/*
 * Checks the brightness and contrast processors on solid 4x4 bitmaps, where every pixel is the
 * same, so any one can be sampled. Synchronous value changes must give the expected channel values
 * and keep alpha. An asynchronous change must reach the task-done listener on a thread other than
 * the main looper's.
 */
package com.draveto.module.opengl.bitmap;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ProcessorValuesTest {
    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void brightnessAddsAndContrastStretchesAboutMidGreyKeepingAlpha() throws Exception {
        BrightnessProcessor b = new BrightnessProcessor(solid(Color.rgb(100, 100, 100)));
        b.onCreate();
        assertEquals(0f, b.getDefaultValue(), 0);
        // An offset of 0.2 of the 0–255 range is 51, so 100 becomes 151; the delta of 1 allows for
        // rounding.
        assertEquals(151, Color.red(b.syncChangeValue(0.2f).getPixel(1, 1)), 1);
        // A value of -1 takes away the whole range, so every channel bottoms out at 0 while alpha
        // stays 255.
        assertEquals(Color.BLACK, b.syncChangeValue(-1f).getPixel(1, 1));
        assertEquals(0, Color.alpha(new BrightnessProcessor(solid(Color.TRANSPARENT)).syncChangeValue(0.5f).getPixel(0, 0)));

        ContrastProcessor c = new ContrastProcessor(solid(Color.rgb(200, 50, 128)));
        c.onCreate();
        assertEquals(1f, c.getDefaultValue(), 0);
        int twice = c.syncChangeValue(2f).getPixel(0, 0);
        // Factor 2 about mid grey 128: red (200-128)*2+128 = 272 clamps to 255, green
        // (50-128)*2+128 = -28 clamps to 0, and blue 128 stays where it is.
        assertEquals(Color.rgb(255, 0, 128), twice, 0);
        int flat = c.syncChangeValue(0f).getPixel(0, 0);
        assertEquals(128, Color.red(flat), 1);
        assertEquals(128, Color.green(flat), 1);

        // The preview runs off the UI thread and hands its result to the listener.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Bitmap> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        b.setOnTaskDoneListener(r -> {
            result.set(r);
            thread.set(Thread.currentThread());
            done.countDown();
        });
        b.changeValue(-0.2f);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The same offset taken away this time: 100 - 51 = 49.
        assertEquals(49, Color.red(result.get().getPixel(1, 1)), 1);
        assertNotSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(-0.2f, b.getCurrentValue(), 0);
    }
}

package com.dorvitix.idphoto.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dorvitix.idphoto.InitApp;
import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.utils.Utils;
import com.draveto.module.editview.EditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CropPictureActivityTest {
    public static final int BLUE = 0xFF00A0E8;
    static final String CUSTOM = "{\"name\":\"自定义\",\"pixel\":{\"width\":200,\"height\":300},\"print\":{\"width\":0,\"height\":0}}";

    @Before
    public void reset() throws Exception {
        resetAppStatics();
        InitApp.editInfoBitmap = null;
        InitApp.releaseEditInfo();
    }

    /**
     * Resets the static state that outlives a test in the shared sandbox: the click debounce, and
     * FileProvider's cached roots, which point into the previous test's files folder.
     */
    public static void resetAppStatics() throws Exception {
        java.lang.reflect.Field f = Utils.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
        f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * A JPEG stored sideways (120x90) with EXIF "rotate 90": upright it is 90x120, a red figure
     * standing at the bottom middle of a white background. solid makes it one colour only.
     */
    static File photo(String name, boolean solid) throws Exception {
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        if (!solid) {
            Paint p = new Paint();
            p.setColor(Color.RED);
            new Canvas(b).drawRect(70, 30, 120, 60, p);
        }
        File f = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return f;
    }

    static CropPictureActivity crop(File photo) throws Exception {
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), CropPictureActivity.class)
                .putExtra("extra_img_path", photo.getAbsolutePath())
                .putExtra("extra_photo_size_data", CUSTOM);
        CropPictureActivity a = Robolectric.buildActivity(CropPictureActivity.class, i).setup().get();
        waitFor(() -> a.isFinishing() || InitApp.editInfo != null && ((EditView) a.findViewById(R.id.edit_view)).getEditInfo() != null);
        return a;
    }

    static Bitmap screen(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap s = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(s));
        return s;
    }

    /** Bounds of the pixels for which the test holds, null when none. */
    static Rect bounds(Bitmap s, java.util.function.IntPredicate test) {
        Rect r = null;
        for (int y = 0; y < s.getHeight(); y++) {
            for (int x = 0; x < s.getWidth(); x++) {
                if (test.test(s.getPixel(x, y))) {
                    if (r == null) r = new Rect(x, y, x + 1, y + 1);
                    else r.union(x, y, x + 1, y + 1);
                }
            }
        }
        return r;
    }

    public static void near(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertEquals(msg, Color.red(expected), Color.red(actual), 12);
        assertEquals(msg, Color.green(expected), Color.green(actual), 12);
        assertEquals(msg, Color.blue(expected), Color.blue(actual), 12);
    }

    static boolean red(int c) {
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void cropShowsUprightCutOutOnBlueAtSizeRatioAndSwitchesSize() throws Exception {
        CropPictureActivity a = crop(photo("person.jpg", false));
        assertFalse(a.isFinishing());
        assertEquals("当前尺寸：自定义", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("200*300px|0*0mm", ((TextView) a.findViewById(R.id.size)).getText().toString());
        // Upright by EXIF and cut out: 90x120, figure at the bottom, background gone.
        Bitmap cut = InitApp.editInfoBitmap;
        assertEquals(90, cut.getWidth());
        assertEquals(120, cut.getHeight());
        assertTrue(red(cut.getPixel(45, 100)));
        assertEquals(0, Color.alpha(cut.getPixel(45, 20)));

        EditView ev = a.findViewById(R.id.edit_view);
        Bitmap s = screen(ev);
        Rect photo = bounds(s, c -> Color.alpha(c) != 0);
        assertEquals(200f / 300f, photo.width() / (float) photo.height(), 0.02f);
        assertEquals(BLUE, s.getPixel(photo.left + 1, photo.top + 1));
        assertNotNull(bounds(s, CropPictureActivityTest::red));

        // Size strip: the custom size first (selected), then size.json.
        RecyclerView strip = a.findViewById(R.id.recycler_view);
        assertEquals(11, strip.getAdapter().getItemCount());
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 100);
        RecyclerView.ViewHolder second = strip.findViewHolderForAdapterPosition(1);
        assertEquals("一寸", ((TextView) second.itemView.findViewById(R.id.name)).getText().toString());
        second.itemView.performClick();
        waitFor(() -> InitApp.editInfo.getSourceRect().width() == 295f);
        assertEquals("当前尺寸：一寸", ((TextView) a.findViewById(R.id.name)).getText().toString());
        assertEquals("295*413px|25*35mm", ((TextView) a.findViewById(R.id.size)).getText().toString());
        photo = bounds(screen(ev), c -> Color.alpha(c) != 0);
        assertEquals(295f / 413f, photo.width() / (float) photo.height(), 0.02f);

        a.findViewById(R.id.next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("extra_photo_size_data").contains("一寸"));
    }

    @Test
    public void dragMovesTheCutOutAndItsScaleHandleResizesIt() throws Exception {
        CropPictureActivity a = crop(photo("person.jpg", false));
        EditView ev = a.findViewById(R.id.edit_view);
        Rect fig = bounds(screen(ev), CropPictureActivityTest::red);
        drag(ev, fig.centerX(), fig.centerY(), fig.centerX() + 20, fig.centerY() - 10);
        Bitmap s = screen(ev);
        Rect moved = bounds(s, CropPictureActivityTest::red);
        assertEquals(fig.left + 20, moved.left, 2);
        assertEquals(fig.top - 10, moved.top, 2);
        assertEquals(fig.width(), moved.width(), 2);

        // The drag focused the layer: its scale handle sits at the lower right corner.
        Bitmap icon = BitmapFactory.decodeResource(a.getResources(), R.drawable.editview_stick_scale);
        int iconColor = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        Rect handle = bounds(s, c -> c == iconColor);
        assertNotNull(handle);
        drag(ev, handle.centerX(), handle.centerY(), handle.centerX() + 30, handle.centerY() + 40);
        Rect bigger = bounds(screen(ev), CropPictureActivityTest::red);
        assertTrue(bigger.width() > moved.width() * 1.2f);
        assertTrue(bigger.height() > moved.height() * 1.2f);
    }

    /** Text of the latest toast (ToastUtils shows it in a view of its own). */
    public static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView());
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String r = "";
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            r += text(((android.view.ViewGroup) v).getChildAt(i));
        }
        return r;
    }

    @Test
    public void photoWithoutPersonToastsAndCloses() throws Exception {
        CropPictureActivity a = crop(photo("plain.jpg", true));
        assertTrue(a.isFinishing());
        assertEquals("未识别到人像，请重试", toast());
        assertNull(InitApp.editInfo);
    }
}

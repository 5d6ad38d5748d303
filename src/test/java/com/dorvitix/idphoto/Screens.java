package com.dorvitix.idphoto;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.ResourceUtils;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.data.model.PhotoSizeFile;
import com.dorvitix.idphoto.ui.activity.CropPictureActivity;
import com.dorvitix.idphoto.ui.activity.ResultActivity;
import com.dorvitix.idphoto.utils.GsonUtil;
import com.dorvitix.idphoto.utils.Utils;
import com.draveto.module.editview.EditView;
import com.draveto.module.smartapp.base.SmartFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the tests share: looper polling, toasts, dialogs, static resets, and the screens and photos they start from. */
public final class Screens {
    public static final int BLUE = 0xFF00A0E8;

    private Screens() {
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while background work (HTTP, camera, image tasks) goes on, until the condition holds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets a reply that the server holds back for 300 ms arrive and its callback run. */
    public static void letLateReplyIn() throws Exception {
        Thread.sleep(800);
        idle();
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

    /** Lets more than the 500 ms debounce pass, as between two taps of a user. */
    public static void pause() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** utilcodex's ToastUtils shows its own view; the text sits in android:id/message. */
    public static String toast() {
        idle();
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView().findViewById(android.R.id.message));
    }

    /** The message of the newest showing alert, or null. */
    public static String message() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView tv = shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i).isShowing() && tv != null && tv.getText().length() > 0) {
                return tv.getText().toString();
            }
        }
        return null;
    }

    public static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((AlertDialog) shown.get(shown.size() - 1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static SmartFragmentActivity open(Intent i) {
        return openController(i).get();
    }

    /** The page's activity with its controller, to stop and restart it as leaving and coming back do. */
    public static ActivityController<SmartFragmentActivity> openController(Intent i) {
        ActivityController<SmartFragmentActivity> c = Robolectric.buildActivity(SmartFragmentActivity.class, i).setup();
        idle();
        return c;
    }

    public static Intent pageIntent(Class<? extends Fragment> page, int mode) {
        return new Intent(ApplicationProvider.getApplicationContext(), SmartFragmentActivity.class)
                .putExtra("extra_fragment_class_name", page.getName()).putExtra("extra_mode", mode);
    }

    public static SmartFragmentActivity open(Class<? extends Fragment> page, int mode) {
        return open(pageIntent(page, mode));
    }

    /** A successful user-center reply with these extra fields. */
    public static String ok(String extra) {
        return "{\"status_code\":200,\"desc\":\"ok\"" + extra + "}";
    }

    public static List<PhotoSize> asset(String name) {
        return GsonUtil.getGson().fromJson(ResourceUtils.readAssets2String(name), PhotoSizeFile.class).getSize();
    }

    public static PhotoSize sizeOf(Intent intent) {
        return GsonUtil.getGson().fromJson(intent.getStringExtra("extra_photo_size_data"), PhotoSize.class);
    }

    /** Each shown row as "name / desc". */
    public static List<String> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row.findViewById(R.id.name)) + " / " + text(row.findViewById(R.id.desc)));
        }
        return rows;
    }

    public static String row(PhotoSize p) {
        return p.getName() + " / " + p.getPixel().getWidth() + "*" + p.getPixel().getHeight() + "px|"
                + p.getPrint().getWidth() + "*" + p.getPrint().getHeight() + "mm";
    }

    private static File jpeg(Bitmap b, String name) throws Exception {
        File f = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        return f;
    }

    /**
     * A JPEG stored sideways (120x90) with EXIF "rotate 90": upright it is 90x120, a red figure
     * standing at the bottom middle of a white background. solid makes it one colour only.
     */
    public static File photo(String name, boolean solid) throws Exception {
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        if (!solid) {
            Paint p = new Paint();
            p.setColor(Color.RED);
            new Canvas(b).drawRect(70, 30, 120, 60, p);
        }
        File f = jpeg(b, name);
        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return f;
    }

    /** CropPictureActivity on the photo with a custom 200x300 size, once its cut-out is shown (or it closed). */
    public static CropPictureActivity crop(File photo) throws Exception {
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), CropPictureActivity.class)
                .putExtra("extra_img_path", photo.getAbsolutePath())
                .putExtra("extra_photo_size_data", "{\"name\":\"自定义\",\"pixel\":{\"width\":200,\"height\":300},\"print\":{\"width\":0,\"height\":0}}");
        CropPictureActivity a = Robolectric.buildActivity(CropPictureActivity.class, i).setup().get();
        waitFor(() -> a.isFinishing() || InitApp.editInfo != null && ((EditView) a.findViewById(R.id.edit_view)).getEditInfo() != null);
        return a;
    }

    /** A media store that refuses every insert, as a full storage does. */
    public static class FullAlbum extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }
    }

    /** ResultActivity on a 320x448 rendered photo, blue with a red block in the middle. */
    public static ActivityController<ResultActivity> result() throws Exception {
        Bitmap b = Bitmap.createBitmap(320, 448, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        Canvas cv = new Canvas(b);
        cv.clipRect(100, 150, 220, 448);
        cv.drawColor(Color.RED);
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), ResultActivity.class)
                .putExtra("extra_img_path", jpeg(b, "rendered.jpg").getAbsolutePath())
                .putExtra("extra_photo_size_data", "{\"name\":\"一寸\",\"pixel\":{\"width\":295,\"height\":413},\"print\":{\"width\":25,\"height\":35}}")
                .putExtra("extra_photo_bg", "蓝色");
        ActivityController<ResultActivity> c = Robolectric.buildActivity(ResultActivity.class, i).setup();
        waitFor(() -> ((ImageView) c.get().findViewById(R.id.picture_iv)).getDrawable() != null);
        return c;
    }

    /** The view as drawn now. */
    public static Bitmap screen(View v) {
        idle();
        Bitmap s = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(s));
        return s;
    }

    /** Bounds of the pixels for which the test holds, null when none. */
    public static Rect bounds(Bitmap s, java.util.function.IntPredicate test) {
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

    public static boolean red(int c) {
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }
}

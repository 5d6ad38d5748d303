/*
 * Tests the crop screen, which turns an uprighted photo into a cut-out of the person placed on a
 * coloured frame in an EditView and then forwards the chosen size. The cut-out is read from
 * InitApp.editInfoBitmap. What the view draws is checked through screen() snapshots measured with
 * bounds(). drag() feeds full touch sequences so the view's move and scale handling run as they
 * would on a device. A photo without a person closes the screen and leaves InitApp.editInfo null.
 */
package com.dorvitix.idphoto.ui.activity;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitix.idphoto.InitApp;
import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.Screens;
import com.draveto.module.editview.EditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CropPictureActivityTest {
    @Before
    public void reset() throws Exception {
        // Clears the shared InitApp edit state so a cut-out left by an earlier test cannot satisfy
        // this test's checks.
        resetAppStatics();
        InitApp.editInfoBitmap = null;
        InitApp.releaseEditInfo();
    }

    /**
     * Sends DOWN, ten evenly spaced MOVEs and an UP. For example, x0=10 and x1=20 give moves at
     * 11, 12, and so on up to 20. Idling the looper 10 ms before each move makes event times
     * advance.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // One second of idling lets any redraw posted by the gesture finish before the caller
        // takes a snapshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void cropShowsUprightCutOutOnBlueAtSizeRatioAndSwitchesSize() throws Exception {
        CropPictureActivity a = crop(photo("person.jpg", false));
        assertFalse(a.isFinishing());
        assertEquals("当前尺寸：自定义", text(a.findViewById(R.id.name)));
        // The custom size carries pixels only, so its millimetre part reads 0*0.
        assertEquals("200*300px|0*0mm", text(a.findViewById(R.id.size)));
        // Upright by EXIF and cut out: 90x120, figure at the bottom, background gone.
        Bitmap cut = InitApp.editInfoBitmap;
        assertEquals(90, cut.getWidth());
        assertEquals(120, cut.getHeight());
        // (45,100) lies in the figure near the bottom of the 90x120 cut-out, and (45,20) lies
        // above it where the background was removed.
        assertTrue(red(cut.getPixel(45, 100)));
        assertEquals(0, Color.alpha(cut.getPixel(45, 20)));

        EditView ev = a.findViewById(R.id.edit_view);
        Bitmap s = screen(ev);
        // The photo frame is the box of all non-transparent pixels, and its aspect must match
        // 200:300 within 0.02.
        Rect photo = bounds(s, c -> Color.alpha(c) != 0);
        assertEquals(200f / 300f, photo.width() / (float) photo.height(), 0.02f);
        // One pixel inside the frame's top-left corner is background, blue by default.
        assertEquals(BLUE, s.getPixel(photo.left + 1, photo.top + 1));
        assertNotNull(bounds(s, Screens::red));

        // Size strip: the custom size first (selected), then size.json.
        RecyclerView strip = a.findViewById(R.id.recycler_view);
        // One custom entry plus the size.json entries make 11.
        assertEquals(11, strip.getAdapter().getItemCount());
        // Measuring and laying the strip out 4000 px wide binds position 1. Without a layout,
        // findViewHolderForAdapterPosition would return null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 100);
        RecyclerView.ViewHolder second = strip.findViewHolderForAdapterPosition(1);
        assertEquals("一寸", text(second.itemView.findViewById(R.id.name)));
        second.itemView.performClick();
        // The size change is applied asynchronously, so the test waits until the source rect is
        // 295 wide, the one-inch pixel width.
        waitFor(() -> InitApp.editInfo.getSourceRect().width() == 295f);
        assertEquals("当前尺寸：一寸", text(a.findViewById(R.id.name)));
        assertEquals("295*413px|25*35mm", text(a.findViewById(R.id.size)));
        photo = bounds(screen(ev), c -> Color.alpha(c) != 0);
        assertEquals(295f / 413f, photo.width() / (float) photo.height(), 0.02f);
        // the split-line guide takes the photo frame's shape
        View guide = a.findViewById(R.id.split_line);
        assertEquals(295f / 413f, guide.getWidth() / (float) guide.getHeight(), 0.02f);

        // Next forwards the size now selected, the one-inch one, as JSON to EditPictureActivity.
        a.findViewById(R.id.next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditPictureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("extra_photo_size_data").contains("一寸"));
    }

    @Test
    public void dragMovesTheCutOutAndItsScaleHandleResizesIt() throws Exception {
        CropPictureActivity a = crop(photo("person.jpg", false));
        drag(new EditView(a), 10, 10, 20, 20); // a touch before it shows anything does nothing
        EditView ev = a.findViewById(R.id.edit_view);
        Rect fig = bounds(screen(ev), Screens::red);
        // Dragging from the figure's centre by (+20, -10) must shift it by the same amount, within
        // 2 px, without resizing it.
        drag(ev, fig.centerX(), fig.centerY(), fig.centerX() + 20, fig.centerY() - 10);
        Bitmap s = screen(ev);
        Rect moved = bounds(s, Screens::red);
        assertEquals(fig.left + 20, moved.left, 2);
        assertEquals(fig.top - 10, moved.top, 2);
        assertEquals(fig.width(), moved.width(), 2);

        // The drag focused the layer: its scale handle sits at the lower right corner.
        Bitmap icon = BitmapFactory.decodeResource(a.getResources(), R.drawable.editview_stick_scale);
        int iconColor = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        Rect handle = bounds(s, c -> c == iconColor);
        assertNotNull(handle);
        // Pulling the handle 30 right and 40 down must enlarge the figure by more than 20% in both
        // directions.
        drag(ev, handle.centerX(), handle.centerY(), handle.centerX() + 30, handle.centerY() + 40);
        Rect bigger = bounds(screen(ev), Screens::red);
        assertTrue(bigger.width() > moved.width() * 1.2f);
        assertTrue(bigger.height() > moved.height() * 1.2f);
    }

    @Test
    public void photoWithoutPersonToastsAndCloses() throws Exception {
        // plain.jpg yields no person: the screen finishes, shows the no-portrait toast and leaves
        // no edit info.
        CropPictureActivity a = crop(photo("plain.jpg", true));
        assertTrue(a.isFinishing());
        assertEquals("未识别到人像，请重试", toast());
        assertNull(InitApp.editInfo);
    }
}

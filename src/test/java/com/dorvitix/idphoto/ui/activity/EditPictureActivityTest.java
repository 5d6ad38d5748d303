/*
 * Tests the edit screen reached from the crop screen's Next. Background buttons and the
 * brightness, contrast and transparency bars change the drawn figure. Leaving the edit tab or
 * pressing its back button commits adjustments into the face_image layer, and Next renders a JPEG
 * handed to ResultActivity. open() builds the whole chain from a person photo and measures the
 * frame and figure once. corner() and figure() then sample pixels inside those fixed boxes.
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
import android.widget.SeekBar;

import com.blankj.utilcode.util.ScreenUtils;
import com.dorvitix.idphoto.InitApp;
import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.Screens;
import com.draveto.module.editview.EditView;
import com.draveto.module.editview.content.image.ImageContent;
import com.draveto.module.editview.sticker.StickerLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPictureActivityTest {
    private EditPictureActivity a;
    private EditView ev;
    /**
     * Measured once in open(), so the samples assume the frame and figure stay in place during a
     * test.
     */
    private Rect photo;
    private Rect fig;

    @Before
    public void open() throws Exception {
        resetAppStatics();
        InitApp.releaseEditInfo();
        CropPictureActivity crop = crop(photo("person.jpg", false));
        crop.findViewById(R.id.next).performClick();
        // The edit screen is started with the exact intent the crop screen produced.
        Intent i = shadowOf(crop).getNextStartedActivity();
        a = Robolectric.buildActivity(EditPictureActivity.class, i).setup().get();
        ev = a.findViewById(R.id.edit_view);
        // Edit info arrives asynchronously, and the bounds below are taken only after it is set.
        waitFor(() -> ev.getEditInfo() != null);
        Bitmap s = screen(ev);
        photo = bounds(s, c -> Color.alpha(c) != 0);
        fig = bounds(s, Screens::red);
        resetAppStatics();
    }

    private int corner() {
        return screen(ev).getPixel(photo.left + 1, photo.top + 1);
    }

    private int figure() {
        return screen(ev).getPixel(fig.centerX(), fig.centerY());
    }

    /**
     * Clicks, then waits until the latest dialog is no longer showing before the caller checks the
     * result.
     */
    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backgroundsAndAdjustmentsShowAndEndUpInTheRenderedJpeg() throws Exception {
        // a second image sticker is found by its own name
        StickerLayer other = InitApp.editInfo.addImageLayer(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        other.setName("other");
        assertSame(((ImageContent) other.getContent()).getImage(), InitApp.editInfo.findImageByName("other"));
        assertNotSame(InitApp.editInfo.findImageByName("other"), InitApp.editInfo.findImageByName("face_image"));
        InitApp.editInfo.deleteLayer(other);

        assertEquals(BLUE, corner());
        // bg_1 gives white, bg_2 blue and bg_3 red, sampled just inside the frame corner.
        click(R.id.bg_1);
        assertEquals(Color.WHITE, corner());
        click(R.id.bg_2);
        assertEquals(BLUE, corner());
        click(R.id.bg_3);
        assertEquals(Color.RED, corner());

        SeekBar bar = a.findViewById(R.id.edit_detail_seek_bar);
        click(R.id.tab_edit);
        click(R.id.brightness_tab);
        assertEquals(50, bar.getProgress());
        // Raising brightness from 50 to 90 lightens the red figure to about (255,204,204).
        bar.setProgress(90);
        waitFor(() -> Color.green(figure()) > 150);
        near(Color.rgb(255, 204, 204), figure());
        ShadowToast.reset();
        // Switching tabs commits the adjustment. After the saved toast, the layer's origin bitmap
        // holds the lightened colour at the cut-out point (45,100).
        click(R.id.tab_bg);
        waitFor(() -> "已保存修改".equals(toast()));
        Bitmap origin = InitApp.editInfo.findImageByName("face_image").getOriginBitmap(a);
        near(Color.rgb(255, 204, 204), origin.getPixel(45, 100));

        click(R.id.tab_edit);
        click(R.id.contrast_tab);
        assertEquals(25, bar.getProgress());
        // Contrast 0 flattens the figure to mid grey (128,128,128).
        bar.setProgress(0);
        waitFor(() -> Color.red(figure()) < 200);
        near(Color.rgb(128, 128, 128), figure());
        ShadowToast.reset();
        click(R.id.edit_back);
        waitFor(() -> "已保存修改".equals(toast()));

        click(R.id.transparency_tab);
        assertEquals(100, bar.getProgress());
        bar.setProgress(50);
        // Half transparency blends grey over the red background: (128+255)/2 ≈ 191 red and 128/2 =
        // 64 for green and blue.
        near(Color.rgb(191, 64, 64), figure());

        click(R.id.next);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent r = shadowOf(a).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), r.getComponent().getClassName());
        assertEquals("红色", r.getStringExtra("extra_photo_bg"));
        assertTrue(r.getStringExtra("extra_photo_size_data").contains("自定义"));
        Bitmap out = BitmapFactory.decodeFile(r.getStringExtra("extra_img_path"));
        // The rendered JPEG is as wide as the screen and keeps the 200:300 ratio. For example,
        // 1080 wide gives 1620 high.
        int w = ScreenUtils.getScreenWidth();
        assertEquals(w, out.getWidth());
        assertEquals(w * 300 / 200, out.getHeight());
        near(Color.RED, out.getPixel(2, 2));
        // Maps the figure's centre from view coordinates into output pixels: its offset inside the
        // frame times output size over frame size.
        int fx = (fig.centerX() - photo.left) * w / photo.width();
        int fy = (fig.centerY() - photo.top) * out.getHeight() / photo.height();
        near(Color.rgb(191, 64, 64), out.getPixel(fx, fy));
    }
}

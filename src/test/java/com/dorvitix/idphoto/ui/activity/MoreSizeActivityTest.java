/*
 * Tests the size list screen. It lists size.json and filters rows by space-separated keywords from
 * the search box. Tapping a row opens the camera for the row as filtered. A dialog accepts a
 * custom pixel size only when both fields hold non-zero numbers. names() cuts each row down to its
 * part before " / ", the size name.
 */
package com.dorvitix.idphoto.ui.activity;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.data.model.PhotoSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreSizeActivityTest {
    private MoreSizeActivity screen;

    @Before
    public void setUp() throws Exception {
        resetAppStatics();
        screen = Robolectric.buildActivity(MoreSizeActivity.class).setup().get();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows(screen.findViewById(R.id.recycler_view))) {
            // Assumes each row contains " / ". Otherwise indexOf gives -1 and substring throws.
            names.add(row.substring(0, row.indexOf(" / ")));
        }
        return names;
    }

    @Test
    public void listsSizesFiltersByKeywordsAndRowOpensCamera() {
        List<String> all = new ArrayList<>();
        for (PhotoSize p : asset("size.json")) {
            all.add(row(p));
        }
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        assertEquals(all, rows(rv));

        EditText search = screen.findViewById(R.id.search_et);
        // Surrounding spaces are ignored and the two keywords must both occur, which three names
        // satisfy.
        search.setText(" 一 寸 "); // every keyword must be in the name
        assertEquals(Arrays.asList("一寸", "小一寸", "大一寸"), names());
        // No name holds both keywords, so the list is empty.
        search.setText("一 二");
        assertEquals(new ArrayList<String>(), names());
        search.setText("");
        assertEquals(all, rows(rv));

        search.setText("证");
        assertEquals(Arrays.asList("身份证", "驾驶证", "教师资格证"), names());
        pause();
        // Position 1 of the filtered list is the driving licence row, so the tap must use the
        // filtered data.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("驾驶证", sizeOf(camera).getName()); // the filtered row, not size.json's second
    }

    @Test
    public void customSizeNeedsNonZeroNumbersThenOpensCamera() {
        pause();
        screen.findViewById(R.id.custom_size).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.width);
        EditText height = dialog.findViewById(R.id.height);

        // An empty width, a zero height and a non-numeric width each give the same toast. The
        // dialog stays open and nothing starts.
        String[][] rejected = {{"", "300"}, {"200", "0"}, {"2x0", "300"}};
        for (String[] input : rejected) {
            width.setText(input[0]);
            height.setText(input[1]);
            pause();
            dialog.findViewById(R.id.btn_right).performClick();
            String what = Arrays.toString(input);
            assertEquals(what, "像素数量不能小于0", toast());
            assertTrue(what, dialog.isShowing());
            assertNull(what, shadowOf(screen).getNextStartedActivity());
        }

        // Valid numbers close the dialog and open the camera with a size named as custom, 200 by
        // 300 pixels.
        width.setText("200");
        height.setText("300");
        pause();
        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        PhotoSize size = sizeOf(camera);
        assertEquals("自定义", size.getName());
        assertEquals(200, size.getPixel().getWidth());
        assertEquals(300, size.getPixel().getHeight());
    }
}

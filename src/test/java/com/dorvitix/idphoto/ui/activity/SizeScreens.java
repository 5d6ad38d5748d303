package com.dorvitix.idphoto.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ResourceUtils;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.data.model.PhotoSizeFile;
import com.dorvitix.idphoto.utils.GsonUtil;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the size screens' tests share: click debounce reset, reading rows, toasts and size extras. */
final class SizeScreens {
    private SizeScreens() {
    }

    /** Lets more than the 500 ms debounce pass, as between two taps of a user. */
    static void pause() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    static List<PhotoSize> asset(String name) {
        return GsonUtil.getGson().fromJson(ResourceUtils.readAssets2String(name), PhotoSizeFile.class).getSize();
    }

    static PhotoSize sizeOf(Intent intent) {
        return GsonUtil.getGson().fromJson(intent.getStringExtra("extra_photo_size_data"), PhotoSize.class);
    }

    /** Each shown row as "name / desc". */
    static List<String> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row, com.dorvitix.idphoto.R.id.name) + " / " + text(row, com.dorvitix.idphoto.R.id.desc));
        }
        return rows;
    }

    static String row(PhotoSize p) {
        return p.getName() + " / " + p.getPixel().getWidth() + "*" + p.getPixel().getHeight() + "px|"
                + p.getPrint().getWidth() + "*" + p.getPrint().getHeight() + "mm";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** utilcodex's ToastUtils shows its own view; the text sits in android:id/message. */
    static String latestToast() {
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView(), android.R.id.message);
    }
}

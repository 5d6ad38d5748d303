package com.draveto.module.editview.content.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.draveto.module.editview.BaseContent;
import com.draveto.module.editview.BaseLoader;
import com.draveto.module.editview.common.LazyImage;

import java.util.ArrayList;
import java.util.List;

/**
 * An image as layer content, sized by the full-resolution image; it may be mirrored.
 */
public class ImageContent extends BaseContent {

    /**
     * Draw flag: use the full-resolution origin instead of the thumbnail (export).
     */
    public static final int FLAG_ORIGIN = 0x0002;

    private final LazyImage image;
    private boolean flipped = false;

    public ImageContent(LazyImage image) {
        this.image = image;
    }

    public LazyImage getImage() {
        return image;
    }

    /**
     * Mirrors the image left to right; a second flip undoes it.
     */
    public void flip() {
        flipped = !flipped;
    }

    @Override
    public int getContentWidth() {
        return image.getWidth();
    }

    @Override
    public int getContentHeight() {
        return image.getHeight();
    }

    /**
     * Stretches the bitmap over the content rect. On screen it also tells the image how large it
     * is shown, which the loader uses to size the thumbnail.
     */
    @Override
    public int draw(Canvas canvas, Paint paint, int flag, Context context) {
        Bitmap bitmap = image.getThumbBitmap();
        if ((flag & FLAG_ORIGIN) != 0 || bitmap == null) {
            bitmap = image.getOriginBitmap(context);
        }
        if ((flag & FLAG_ORIGIN) == 0) {
            image.setDisplaySize((int) Math.ceil(
                    canvas.getMatrix().mapRadius(Math.max(getContentWidth(), getContentHeight()))));
        }
        if (bitmap == null) {
            return 0;
        }
        canvas.save();
        if (flipped) {
            canvas.scale(-1, 1, getContentWidth() / 2f, 0);
        }
        canvas.drawBitmap(bitmap, null, getContentRect(), paint);
        canvas.restore();
        return 0;
    }

    @Override
    public List<BaseLoader> getLoaderList() {
        List<BaseLoader> loaderList = new ArrayList<>();
        loaderList.add(image.getLoader());
        return loaderList;
    }

    /**
     * The copy shares the image (its bitmaps are large) but has its own flip state.
     */
    @Override
    public BaseContent clone() {
        ImageContent content = new ImageContent(image);
        content.flipped = flipped;
        return content;
    }
}

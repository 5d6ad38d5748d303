/*
 * Maps the content's rect onto the place where the source rect lands on the target, with FILL, so
 * the image ignores its aspect ratio. Its loaders are the content's own, so the image's thumbnail
 * is loaded the same way as for an image layer.
 */
package com.draveto.module.editview.background;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.draveto.module.editview.BaseLoader;
import com.draveto.module.editview.EditInfo;
import com.draveto.module.editview.TargetContext;
import com.draveto.module.editview.common.ActionResult;
import com.draveto.module.editview.content.image.ImageContent;

import java.util.List;

/**
 * Stretches an image over the whole source rect.
 */
public class ImageBackground extends BaseBackground {

    private final ImageContent content;

    public ImageBackground(ImageContent content) {
        this.content = content;
    }

    @Override
    public void draw(Canvas canvas, EditInfo editInfo, TargetContext targetContext, ActionResult actionResult) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(content.getContentRect(), getTargetRect(editInfo, targetContext), Matrix.ScaleToFit.FILL);
        // The canvas is saved and restored so the stretch does not carry over to layers drawn
        // later on the same canvas.
        canvas.save();
        canvas.concat(matrix);
        // File export asks the content for the full-resolution origin. With flag 0 the content
        // draws its thumbnail when one is loaded.
        int flag = targetContext.hasFlag(TargetContext.FLAG_FILE) ? ImageContent.FLAG_ORIGIN : 0;
        content.draw(canvas, targetContext.getBitmapPaint(), flag, targetContext.getContext());
        canvas.restore();
    }

    @Override
    public List<BaseLoader> getLoaderList() {
        return content.getLoaderList();
    }
}

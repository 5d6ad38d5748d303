/*
 * Holds the layer stack of an editable picture and a source coordinate space whose size sets its
 * aspect ratio. For drawing, the source rectangle is fitted into the target rectangle of a
 * TargetContext. Layers draw bottom to top in list order, while touches are offered top to bottom.
 * A background, when present, sits at index 0, and setFocusLayer moves the focused layer to the
 * end. reload runs the loaders of all layers on a background thread, and generateBitmap renders
 * the stack offscreen at a given size.
 */
package com.draveto.module.editview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.draveto.module.editview.background.BaseBackground;
import com.draveto.module.editview.background.ColorBackground;
import com.draveto.module.editview.background.ImageBackground;
import com.draveto.module.editview.common.ActionResult;
import com.draveto.module.editview.common.LazyImage;
import com.draveto.module.editview.content.image.ImageContent;
import com.draveto.module.editview.sticker.StickerLayer;
import com.draveto.module.extensions.MatrixExtensions;
import com.draveto.module.utils.Reversed;
import com.draveto.module.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EditInfo {

    public interface OnFocusChangedListener {
        void onFocusChanged(BaseLayer focusLayer);
    }

    public interface OnEditTextClickedListener {
        void onEditTextClicked(StickerLayer layer);
    }

    private OnFocusChangedListener onFocusChangedListener;

    private OnEditTextClickedListener onEditTextClickedListener;

    /**
     * The source starts as a 1 by 1 square; preLoad divides by sourceWidth.
     */
    private float sourceWidth = 1.0f;
    private float sourceHeight = 1.0f;
    /**
     * List order is drawing order: index 0 is painted first and the last element ends up on top.
     */
    private final ArrayList<BaseLayer> layerList = new ArrayList<>();

    public void draw(Canvas canvas, TargetContext targetContext, ActionResult actionResult) {
        canvas.save();

        // Clipping to the mapped source rectangle keeps layers out of the margins that the fit
        // leaves. For a 4 by 3 source and a target rectangle from 0,0 to 1000,1000, the scale is
        // 250 and the clip is 0,125 to 1000,875.
        Matrix matrix = getSourceToTargetMatrix(targetContext);
        MatrixExtensions matrixExtensions = new MatrixExtensions(matrix);
        RectF sourceRect = getSourceRect();
        RectF targetRect = matrixExtensions.mapRect(sourceRect);
        canvas.clipRect(targetRect);

        for (int i = 0; i < layerList.size(); i++) {
            layerList.get(i).draw(canvas, this, targetContext, actionResult);
        }
        // The restore comes before the focus item is drawn, so its handles may extend past the
        // clip.
        canvas.restore();

        BaseLayer focusLayer = getFocusLayer();
        if (focusLayer != null) {
            focusLayer.drawFocusItem(canvas, this, targetContext, actionResult);
        }
    }

    public BaseLayer onDown(MotionEvent e, TargetContext targetContext) {
        BaseLayer focusLayer = getFocusLayer();
        if (focusLayer != null && focusLayer.onDownFocusItem(e.getX(), e.getY(), this, targetContext)) {
            return focusLayer;
        }

        // Walks from the top layer down; the first touchable layer that accepts wins, and null
        // means no layer took the touch.
        for (BaseLayer layer : Reversed.reversed(layerList)) {
            if (layer.isTouchable() && layer.onDown(e.getX(), e.getY(), this, targetContext)) {
                return layer;
            }
        }
        return null;
    }

    public EditInfo fakeDraw(TargetContext targetContext) {
        // The pixels of this 1 by 1 bitmap are discarded; only the effects of the layers' draw
        // calls on themselves remain. It returns this for chaining.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas, targetContext, new ActionResult());
        return this;
    }

    public RectF getSourceRect() {
        return new RectF(0, 0, sourceWidth, sourceHeight);
    }

    public Matrix getSourceToTargetMatrix(TargetContext targetContext) {
        RectF sourceRect = getSourceRect();
        RectF targetRect = targetContext.getTargetRect();
        Matrix matrix = new Matrix();
        // CENTER keeps the source's aspect ratio and centres the result in the target.
        matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    public void setAspectRatio(float sourceWidth, float sourceHeight) {
        // Layers are told before the fields change, so each sees both the old size and the new
        // one.
        for (int i = 0; i < layerList.size(); i++) {
            layerList.get(i).onAspectRatioChanged(
                    this.sourceWidth, this.sourceHeight,
                    sourceWidth, sourceHeight);
        }
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    public void setBackground(BaseBackground background) {
        // Only a background at index 0 is replaced; otherwise the new one is inserted and every
        // layer shifts up one place.
        if (layerList.size() > 0 && layerList.get(0) instanceof BaseBackground) {
            layerList.remove(0);
        }
        layerList.add(0, background);
    }

    public ColorBackground setColorBackground(int color) {
        ColorBackground colorBackground = new ColorBackground(color);
        setBackground(colorBackground);
        return colorBackground;
    }

    public ImageBackground setImageBackground(Bitmap bitmap) {
        LazyImage image = new LazyImage(bitmap);
        return setImageBackground(image, true);
    }

    public ImageBackground setImageBackground(Context context, Uri uri) {
        LazyImage image = new LazyImage(context, uri);
        return setImageBackground(image, true);
    }

    public ImageBackground setImageBackground(Bitmap bitmap, boolean ratio) {
        LazyImage image = new LazyImage(bitmap);
        return setImageBackground(image, ratio);
    }

    public ImageBackground setImageBackground(Context context, Uri uri, boolean ratio) {
        LazyImage image = new LazyImage(context, uri);
        return setImageBackground(image, ratio);
    }

    public ImageBackground setImageBackground(LazyImage image, boolean ratio) {
        ImageContent imageContent = new ImageContent(image);
        ImageBackground imageBackground = new ImageBackground(imageContent);
        setBackground(imageBackground);
        // With ratio true, the source takes the image's pixel size; a 1920 by 1080 image gives a
        // 1920 by 1080 source space.
        if (ratio) {
            setAspectRatio(imageContent.getContentWidth(), imageContent.getContentHeight());
        }
        return imageBackground;
    }

    public StickerLayer addImageLayer(Bitmap bitmap) {
        LazyImage image = new LazyImage(bitmap);
        return addImageLayer(image);
    }

    public StickerLayer addImageLayer(Context context, Uri uri) {
        LazyImage image = new LazyImage(context, uri);
        return addImageLayer(image);
    }

    public StickerLayer addImageLayer(LazyImage image) {
        ImageContent content = new ImageContent(image);
        StickerLayer imageLayer = new StickerLayer(content);
        // The sticker is placed on the whole source rectangle and then scaled by 0.7 about its
        // centre, which is 500,400 for a 1000 by 800 source.
        imageLayer.moveToRect(0, 0, sourceWidth, sourceHeight);
        imageLayer.scale(sourceWidth / 2.0f, sourceHeight / 2.0f, 0.7f);
        addLayer(imageLayer);
        return imageLayer;
    }

    public void addLayer(BaseLayer layer) {
        layerList.add(layer);
    }

    public void deleteLayer(BaseLayer layer) {
        // ArrayList.remove removes only the first equal entry and does nothing if the layer is
        // absent.
        layerList.remove(layer);
    }

    public void onEditTextClicked(StickerLayer layer) {
        if (onEditTextClickedListener != null) {
            onEditTextClickedListener.onEditTextClicked(layer);
        }
    }

    public void preLoad(Activity activity, ReloadListener reloadListener) {
        TargetContext targetContext = new TargetContext(activity.getApplicationContext());
        targetContext.targetWidth = Utils.getScreenWidth(activity);
        // The height keeps the source ratio: a 1080 px screen and a 4 by 3 source give 810; the
        // cast truncates any fraction.
        targetContext.targetHeight = (int) (targetContext.targetWidth * sourceHeight / sourceWidth);
        fakeDraw(targetContext);
        reload(targetContext.getContext(), reloadListener);
    }

    public void reload(Context context, ReloadListener reloadListener) {
        // Loaders run one after another on the AsyncTask executor. The listener is called on that
        // worker thread and always receives true. If a loader throws, the remaining loaders and
        // the listener are skipped.
        AsyncTask.execute(() -> {
            List<BaseLoader> loaderList = getLoaderList();
            for (BaseLoader loader : loaderList) {
                loader.loadInfo(context);
            }
            if (reloadListener != null) {
                reloadListener.onTaskDone(true);
            }
        });
    }

    public Bitmap generateBitmap(Context context, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        TargetContext targetContext = new TargetContext(context);
        // Selects TargetContext's file mode, in contrast to the toEditView call made by EditView.
        targetContext.toFile();
        targetContext.targetWidth = width;
        targetContext.targetHeight = height;
        // A fresh ActionResult is used, so this render does not share one with the view.
        draw(canvas, targetContext, new ActionResult());
        return bitmap;
    }

    public List<BaseLoader> getLoaderList() {
        List<BaseLoader> allLoaderList = new ArrayList<>();
        for (BaseLayer layer : layerList) {
            // Loaders are collected in layer order, bottom layer first.
            allLoaderList.addAll(layer.getLoaderList());
        }
        return allLoaderList;
    }

    public void setFocusLayer(BaseLayer focusLayer) {
        for (BaseLayer layer : layerList) {
            // Every other layer loses focus, and passing null clears focus on all of them.
            layer.setFocused(layer == focusLayer);
        }
        if (focusLayer != null) {
            // Removing and re-adding moves the layer to the top, so it draws last and is
            // hit-tested first. A layer not yet in the list is simply appended.
            this.layerList.remove(focusLayer);
            this.layerList.add(focusLayer);
        }
        // The listener fires even when the focus did not change, and it receives null when focus
        // was cleared.
        if (this.onFocusChangedListener != null) {
            this.onFocusChangedListener.onFocusChanged(focusLayer);
        }
    }

    public BaseLayer getFocusLayer() {
        // Returns the first focused layer in list order, or null.
        for (BaseLayer layer : layerList) {
            if (layer.isFocused()) {
                return layer;
            }
        }
        return null;
    }

    public void setOnFocusChangedListener(OnFocusChangedListener onFocusChangedListener) {
        this.onFocusChangedListener = onFocusChangedListener;
    }

    public void setOnEditTextClickedListener(OnEditTextClickedListener onEditTextClickedListener) {
        this.onEditTextClickedListener = onEditTextClickedListener;
    }

    public BaseLayer findLayerByName(String name) {
        for (BaseLayer layer : layerList) {
            // The name argument must not be null; a layer whose own name is null just fails to
            // match.
            if (name.equals(layer.getName())) {
                return layer;
            }
        }
        return null;
    }

    public interface ReloadListener {
        /**
         * reload always reports true.
         */
        void onTaskDone(boolean success);
    }

    /**
     * Returns the image of the first sticker with image content and this name.
     */
    public LazyImage findImageByName(String name) {
        for (BaseLayer layer : layerList) {
            // A matching sticker without image content is passed over, and the search goes on to
            // later layers.
            if (layer instanceof StickerLayer && name.equals(layer.getName())) {
                StickerLayer stickerLayer = (StickerLayer) layer;
                BaseContent content = stickerLayer.getContent();
                if (content instanceof ImageContent) {
                    ImageContent imageContent = (ImageContent) content;
                    return imageContent.getImage();
                }
            }
        }
        return null;
    }
}

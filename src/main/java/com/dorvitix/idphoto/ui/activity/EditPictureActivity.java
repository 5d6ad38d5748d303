/*
 * Lets the user change the background color of a prepared photo and adjust its brightness,
 * contrast and transparency, then renders it to a JPEG and opens ResultActivity with it. The photo
 * lives in the shared InitApp.editInfo, whose image entry named face_image is read and replaced at
 * every step, while EditView draws it. Brightness and contrast are previewed on the thumbnail by
 * long-lived processors that the seek bar drives. When the panel is left, trySaveBCTData reapplies
 * the chosen value to the full-size bitmap. photoBCT.currentId records which adjustment panel is
 * open and routes both seek bar changes and saves.
 */
package com.dorvitix.idphoto.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dorvitix.idphoto.BaseActivity;
import com.dorvitix.idphoto.InitApp;
import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.data.model.PhotoBCT;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.ui.dialog.LoadingDialog;
import com.dorvitix.idphoto.utils.GsonUtil;
import com.dorvitix.idphoto.utils.LoadingActivityTask;
import com.dorvitix.idphoto.utils.UUIDUtils;
import com.dorvitix.idphoto.utils.Utils;
import com.draveto.module.editview.EditInfo;
import com.draveto.module.editview.EditView;
import com.draveto.module.opengl.bitmap.BrightnessProcessor;
import com.draveto.module.opengl.bitmap.ContrastProcessor;

import java.io.File;

public class EditPictureActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = EditPictureActivity.class.getSimpleName();
    /**
     * Name of the image entry in InitApp.editInfo that every preview, save and export step reads
     * and replaces.
     */
    private static final String IMAGE_NAME = "face_image";
    /**
     * Parsed from the incoming intent; its pixel ratio sets the export height, and it is
     * serialized again for ResultActivity.
     */
    private PhotoSize photoSize;
    private PhotoBCT photoBCT;
    private View tabBgView;
    private View tabEditView;
    private View bgTabView;
    private View editTabView;
    private View editDetailView;
    private TextView editDetailNameTv;
    private SeekBar editDetailSeekBar;
    /**
     * Preview processors bound to the current thumbnail. They are rebuilt each time their panel
     * opens and released in onDestroy, and trySaveBCTData reads their current value when
     * committing.
     */
    private BrightnessProcessor mBrightnessProcessor;
    private ContrastProcessor mContrastProcessor;

    /**
     * Returns false after finishing when there is no intent, no photo size extra, or no
     * InitApp.editInfo to edit, so onCreate can stop before building any views.
     */
    private boolean preData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish(false);
            return false;
        }

        final String photoSizeJsonData = intent.getStringExtra("extra_photo_size_data");
        if (TextUtils.isEmpty(photoSizeJsonData)) {
            finish(false);
            return false;
        }

        photoSize = GsonUtil.getGson().fromJson(photoSizeJsonData, PhotoSize.class);
        if (InitApp.editInfo == null) {
            finish(false);
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each check may finish the activity, so nothing below runs on a rejected launch.
        if (!verifyIntent()) return;
        if (!preData()) return;

        // Order matters: initData creates photoBCT before initView's mainTabSelect saves through
        // it, and initView looks up the seek bar before initListener attaches to it.
        setContentView(R.layout.activity_edit_picture);
        initCustomActionBar();
        initData();
        initView();
        initListener();
        // Closes any open crop screen once this one is built, so going back does not return to it.
        ActivityUtils.finishActivity(CropPictureActivity.class);
    }

    private void initData() {
        photoBCT = new PhotoBCT();
    }

    private void initListener() {
        findViewById(R.id.tab_bg).setOnClickListener(this);
        findViewById(R.id.tab_edit).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.edit_back).setOnClickListener(this);
        findViewById(R.id.brightness_tab).setOnClickListener(this);
        findViewById(R.id.contrast_tab).setOnClickListener(this);
        findViewById(R.id.transparency_tab).setOnClickListener(this);
        findViewById(R.id.bg_1).setOnClickListener(this);
        findViewById(R.id.bg_2).setOnClickListener(this);
        findViewById(R.id.bg_3).setOnClickListener(this);
        editDetailSeekBar.setOnSeekBarChangeListener(this);
    }

    private EditView editView;

    private void initView() {
        // Assigned before initPhoto because the reload callback writes into editView.
        editView = findViewById(R.id.edit_view);
        initPhoto();

        tabBgView = findViewById(R.id.tab_bg);
        tabEditView = findViewById(R.id.tab_edit);
        editDetailView = findViewById(R.id.edit_detail);
        editTabView = findViewById(R.id.edit_tab);
        editDetailNameTv = findViewById(R.id.edit_detail_name);
        editDetailSeekBar = findViewById(R.id.edit_detail_seek_bar);
        bgTabView = findViewById(R.id.bg_tab);

        // Starts on the background tab; this also calls trySaveBCTData, which needs the photoBCT
        // made in initData.
        mainTabSelect(R.id.tab_bg);
    }

    /**
     * Written in gotoNext's work runnable and read in its completion runnable; volatile makes that
     * write visible where it is read.
     */
    private volatile String photoPath;
    /**
     * A color resource id, not a color value. The default matches bg_2, and gotoNext maps it back
     * to a label for ResultActivity.
     */
    private int photoColorBg = R.color.color_00A0E8;

    private void initPhoto() {
        // Turns off touch and focus on the image layer so it does not respond to touches on this
        // screen.
        InitApp.imageLayer.setTouchable(false);
        InitApp.imageLayer.setFocused(false);
        final LoadingDialog dialog = new LoadingDialog(activity);
        // The dialog stays up until reload reports back; the success flag is not checked, so the
        // view is set either way.
        dialog.show();
        InitApp.editInfo.reload(activity, new EditInfo.ReloadListener() {
            @Override
            public void onTaskDone(boolean isSuccess) {
                editView.setEditInfo(InitApp.editInfo);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the open panel's value changes, and an id matching no case does nothing. Brightness
        // is centered on 50: progress 75 gives (75 - 50) / 50 = 0.5 and 0 gives -1. Contrast
        // divides by 25, so 50 gives 2.0.
        switch (photoBCT.currentId) {
            case R.id.brightness_tab:
                photoBCT.brightness = progress;
                mBrightnessProcessor.changeValue((photoBCT.brightness - 50) / 50f);
                break;
            case R.id.contrast_tab:
                photoBCT.contrast = progress;
                mContrastProcessor.changeValue(photoBCT.contrast / 25.0f);
                break;
            case R.id.transparency_tab:
                photoBCT.transparency = progress;
                // Transparency needs no processor: the layer takes the raw progress and the view
                // is redrawn.
                InitApp.imageLayer.setTransparency(photoBCT.transparency);
                editView.invalidate();
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Opens the detail panel for one adjustment. It records the panel in currentId before
     * setProgress, so any progress change that call fires is routed to this panel.
     */
    private void bctTabSelect(int tabID) {
        photoBCT.currentId = tabID;
        editTabView.setVisibility(View.GONE);
        editDetailView.setVisibility(View.VISIBLE);

        switch (tabID) {
            case R.id.brightness_tab:
                editDetailNameTv.setText("亮度");
                // The previous preview processor is released before a new one is built from the
                // current thumbnail, which may already carry earlier adjustments.
                if (mBrightnessProcessor != null) mBrightnessProcessor.onDestroy();
                mBrightnessProcessor = new BrightnessProcessor(
                        InitApp.editInfo.findImageByName(IMAGE_NAME).getThumbBitmap());
                mBrightnessProcessor.onCreate();
                // Results are posted to the main thread before the thumbnail is swapped and the
                // view redrawn, since views may only be touched there.
                mBrightnessProcessor.setOnTaskDoneListener(result -> runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InitApp.editInfo.findImageByName(IMAGE_NAME).setThumbBitmap(result);
                        editView.invalidate();
                    }
                }));
                // Inverse of the brightness mapping: a default of 0.2 gives 50 + 10 = 60, with the
                // cast truncating any fraction.
                editDetailSeekBar.setProgress(
                        (int) (50 + 50 * mBrightnessProcessor.getDefaultValue()));
                break;
            case R.id.contrast_tab:
                editDetailNameTv.setText("对比度");
                if (mContrastProcessor != null) mContrastProcessor.onDestroy();
                mContrastProcessor = new ContrastProcessor(
                        InitApp.editInfo.findImageByName(IMAGE_NAME).getThumbBitmap());
                mContrastProcessor.onCreate();
                mContrastProcessor.setOnTaskDoneListener(result -> runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InitApp.editInfo.findImageByName(IMAGE_NAME).setThumbBitmap(result);
                        editView.invalidate();
                    }
                }));
                // Inverse of the contrast mapping: a default of 1.0 gives progress 25.
                editDetailSeekBar.setProgress(
                        (int) (25 * mContrastProcessor.getDefaultValue()));
                break;
            case R.id.transparency_tab:
                editDetailNameTv.setText("透明度");
                // Reopens at the last transparency value set.
                editDetailSeekBar.setProgress(photoBCT.transparency);
                break;
        }
    }

    /**
     * Hides any open detail panel and switches tabs, then commits whatever adjustment was open.
     */
    private void mainTabSelect(int tabID) {
        editDetailView.setVisibility(View.GONE);

        switch (tabID) {
            case R.id.tab_bg:
                tabBgView.setSelected(true);
                tabEditView.setSelected(false);
                bgTabView.setVisibility(View.VISIBLE);
                editTabView.setVisibility(View.GONE);
                break;
            case R.id.tab_edit:
                tabBgView.setSelected(false);
                tabEditView.setSelected(true);
                bgTabView.setVisibility(View.GONE);
                editTabView.setVisibility(View.VISIBLE);
                break;
        }

        trySaveBCTData();
    }

    /**
     * An unknown id leaves the current color in place but still shows the dialog and reloads.
     */
    private void bgUpdate(final int tabID) {
        switch (tabID) {
            case R.id.bg_1:
                // 白色
                photoColorBg = R.color.white;
                break;
            case R.id.bg_2:
                // 蓝色
                photoColorBg = R.color.color_00A0E8;
                break;
            case R.id.bg_3:
                // 红色
                photoColorBg = R.color.red;
                break;
        }

        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();

        // The new background takes effect only after reload rebuilds editInfo, which is then
        // handed back to the view.
        InitApp.editInfo.setColorBackground(getResources().getColor(photoColorBg));
        InitApp.editInfo.reload(activity, new EditInfo.ReloadListener() {
            @Override
            public void onTaskDone(boolean isSuccess) {
                editView.setEditInfo(InitApp.editInfo);
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns from a detail panel to the list of adjustments and commits the chosen value.
     */
    private void backBCT() {
        editDetailView.setVisibility(View.GONE);
        editTabView.setVisibility(View.VISIBLE);
        trySaveBCTData();
    }

    /**
     * Commits the open adjustment to the full-size bitmap, then runs saveFinishRunnable. A fresh
     * processor is built on the origin bitmap and applies the preview processor's current value
     * synchronously, so the preview and the saved image use the same number. Transparency is
     * already applied to the layer, so it finishes at once. With no panel open nothing runs and
     * saveFinishRunnable is not called.
     */
    private void trySaveBCTData(final Runnable saveFinishRunnable) {
        switch (photoBCT.currentId) {
            case R.id.brightness_tab:
                LoadingActivityTask.start(activity, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = InitApp.editInfo.findImageByName(IMAGE_NAME)
                                .getOriginBitmap(activity);
                        BrightnessProcessor brightnessProcessor =
                                new BrightnessProcessor(bitmap);
                        brightnessProcessor.onCreate();
                        Bitmap resultBitmap = brightnessProcessor.syncChangeValue(
                                mBrightnessProcessor.getCurrentValue());
                        InitApp.editInfo.findImageByName(IMAGE_NAME).setOriginBitmap(resultBitmap);
                        // This temporary processor is destroyed here; the preview processor lives
                        // until the panel opens again or onDestroy.
                        brightnessProcessor.onDestroy();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        saveFinishRunnable.run();
                    }
                });
                break;
            case R.id.contrast_tab:
                LoadingActivityTask.start(activity, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = InitApp.editInfo.findImageByName(IMAGE_NAME)
                                .getOriginBitmap(activity);
                        ContrastProcessor contrastProcessor = new ContrastProcessor(bitmap);
                        contrastProcessor.onCreate();
                        Bitmap resultBitmap = contrastProcessor.syncChangeValue(
                                mContrastProcessor.getCurrentValue());
                        InitApp.editInfo.findImageByName(IMAGE_NAME).setOriginBitmap(resultBitmap);
                        contrastProcessor.onDestroy();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        saveFinishRunnable.run();
                    }
                });
                break;
            case R.id.transparency_tab:
                saveFinishRunnable.run();
                break;
        }

        // Reset right after the save starts, so a repeated call does nothing. Until a panel opens
        // again, the seek bar drives no processor.
        photoBCT.currentId = 0;
    }

    /**
     * Default save used by tab switches and the back button; it shows a short toast when done.
     */
    private void trySaveBCTData() {
        trySaveBCTData(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort("已保存修改");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Panel and tab buttons are handled here without the fast-click guard; only the remaining
        // buttons reach the guard below.
        switch (v.getId()) {
            case R.id.tab_bg:
            case R.id.tab_edit:
                mainTabSelect(v.getId());
                return;
            case R.id.bg_1:
            case R.id.bg_2:
            case R.id.bg_3:
                bgUpdate(v.getId());
                return;
            case R.id.edit_back:
                backBCT();
                return;
            case R.id.brightness_tab:
            case R.id.contrast_tab:
            case R.id.transparency_tab:
                bctTabSelect(v.getId());
                return;
            default:
                break;
        }

        if (Utils.isFastClick()) return;

        switch (v.getId()) {
            case R.id.next:
                // If an adjustment panel is still open, it is saved first and the export waits for
                // that save to finish.
                if (photoBCT.currentId == 0) {
                    gotoNext();
                } else {
                    trySaveBCTData(new Runnable() {
                        @Override
                        public void run() {
                            gotoNext();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Renders the composed photo at screen width with the target aspect ratio and saves it as a
     * JPEG under a random name in the app's pictures directory. It then opens ResultActivity with
     * the file path, the background label and the photo size.
     */
    private void gotoNext() {
        LoadingActivityTask.start(activity,
                new Runnable() {
                    @Override
                    public void run() {
                        int width = ScreenUtils.getScreenWidth();
                        InitApp.editInfo.findImageByName(IMAGE_NAME).getOriginBitmap(activity);
                        // Integer math keeps the photo's ratio: a 1080 px wide screen and a
                        // 295x413 size give 1080 * 413 / 295 = 1512.
                        int height = width * photoSize.getPixel().getHeight() / photoSize.getPixel().getWidth();
                        Bitmap mergeBitmap = InitApp.editInfo.generateBitmap(activity, width, height);

                        File outFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                UUIDUtils.gen());
                        ImageUtils.save(mergeBitmap, outFile, Bitmap.CompressFormat.JPEG);
                        photoPath = outFile.getAbsolutePath();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ResultActivity.class);
                        intent.putExtra("extra_img_path", photoPath);
                        // Translates the chosen color resource back into the label that
                        // ResultActivity receives.
                        switch (photoColorBg) {
                            case R.color.white:
                                intent.putExtra("extra_photo_bg", "白色");
                                break;
                            case R.color.color_00A0E8:
                                intent.putExtra("extra_photo_bg", "蓝色");
                                break;
                            case R.color.red:
                                intent.putExtra("extra_photo_bg", "红色");
                                break;
                        }

                        intent.putExtra("extra_photo_size_data",
                                GsonUtil.getGson().toJson(photoSize));
                        startActivityByRightTransferAnim(intent);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Releases the preview processors; the temporary ones in trySaveBCTData are released where
        // they are made.
        if (mBrightnessProcessor != null) mBrightnessProcessor.onDestroy();
        if (mContrastProcessor != null) mContrastProcessor.onDestroy();
        super.onDestroy();
    }
}

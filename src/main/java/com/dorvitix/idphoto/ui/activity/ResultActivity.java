/*
 * Shows the finished ID photo with a text summary of its size and background colour, and lets the
 * user save it to the gallery or share it. onCreate first validates the intent extras and closes
 * the screen if any is missing, then loads the rotated bitmap through LoadingActivityTask before
 * displaying it. Saving and sharing both need requestVipPermission to grant access, and both work
 * on a copy of the image scaled to the target pixel size. That copy, and for sharing a JPEG file
 * of it, are built once and cached in fields. Leaving the screen posts a Result2HomeEvent, and
 * destroying it releases the shared edit data in InitApp.
 */
package com.dorvitix.idphoto.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.dorvitix.idphoto.BaseActivityAbstract;
import com.dorvitix.idphoto.InitApp;
import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.events.Result2HomeEvent;
import com.dorvitix.idphoto.utils.GsonUtil;
import com.dorvitix.idphoto.utils.LoadingActivityTask;
import com.dorvitix.idphoto.utils.UUIDUtils;
import com.dorvitix.idphoto.utils.Utils;
import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.utils.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ResultActivity extends BaseActivityAbstract implements View.OnClickListener {

    private static final String TAG = ResultActivity.class.getSimpleName();

    private ImageView pictureIv;
    private TextView descTv;
    private PhotoSize photoSize;
    private String colorDesc;
    private String imgPath;
    /**
     * These fields pass results from the first runnable given to LoadingActivityTask to the second
     * one. They are volatile so that values written in one runnable are visible in the other.
     */
    private volatile String compressImgPath;
    private volatile Bitmap bitmap;
    private volatile Bitmap compressBitmap;
    private volatile boolean saved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each check returns before setContentView, so a rejected intent never inflates the layout
        // or touches views.
        if (!verifyIntent()) {
            return;
        }
        if (!preData()) {
            return;
        }
        setContentView(R.layout.activity_result);
        initCustomActionBar();
        initView();
        initListener();
        // Closes the editing screen once its result is shown here.
        ActivityUtils.finishActivity(EditPictureActivity.class);
    }

    private void initListener() {
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
    }

    private void initView() {
        descTv = findViewById(R.id.desc);
        // For example, a 295 by 413 px size printed at 25 by 35 mm gives the lines "295*413px" and
        // "25*35mm", followed by the background description.
        String descStr = String.format("照片大小：%s\n像素尺寸：%s*%spx\n冲印尺寸：%s*%smm\n背景颜色：%s", photoSize.getName(), photoSize.getPixel().getWidth(), photoSize.getPixel().getHeight(),
                photoSize.getPrint().getWidth(), photoSize.getPrint().getHeight(), colorDesc);
        descTv.setText(descStr);
        pictureIv = findViewById(R.id.picture_iv);
        // The first runnable decodes and rotates the image, and the second displays it.
        LoadingActivityTask.start(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    bitmap = Utils.getRotateBitmap(activity, imgPath);
                } catch (Exception e) {
                    LogUtils.eTag(TAG, e);
                    finish(false);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Covers both a null return and an exception in the decoding runnable, because in
                // either case bitmap is still null here.
                if (bitmap == null) {
                    finish(false);
                    return;
                }
                Glide.with(activity).load(bitmap).into(pictureIv);
            }
        });
    }

    /**
     * Reads the image path, the PhotoSize as JSON, and the background description from the intent.
     * If the intent or any of these values is missing or empty, it calls finish(false) and returns
     * false.
     */
    private boolean preData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish(false);
            return false;
        }
        imgPath = intent.getStringExtra("extra_img_path");
        if (TextUtils.isEmpty(imgPath)) {
            finish(false);
            return false;
        }
        String photoSizeData = intent.getStringExtra("extra_photo_size_data");
        if (TextUtils.isEmpty(photoSizeData)) {
            finish(false);
            return false;
        }
        photoSize = GsonUtil.getGson().fromJson(photoSizeData, PhotoSize.class);
        colorDesc = intent.getStringExtra("extra_photo_bg");
        if (TextUtils.isEmpty(colorDesc)) {
            finish(false);
            return false;
        }
        return true;
    }

    /**
     * Scales the loaded bitmap to the target pixel size the first time it is needed and reuses the
     * result after that. For example, a 295 by 413 size yields a 295 by 413 bitmap whatever the
     * source resolution.
     */
    private Bitmap getCompressBitmap() {
        if (compressBitmap != null) {
            return compressBitmap;
        }
        compressBitmap = ImageUtils.compressByScale(bitmap, photoSize.getPixel().getWidth(), photoSize.getPixel().getHeight());
        return compressBitmap;
    }

    /**
     * Writes the scaled bitmap once as a JPEG into the app's Pictures folder on external storage,
     * named with a generated UUID, and returns the cached absolute path on later calls.
     */
    private String getCompressImgPath() {
        if (!TextUtils.isEmpty(compressImgPath)) {
            return compressImgPath;
        }
        if (compressBitmap == null) {
            compressBitmap = getCompressBitmap();
        }
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUIDUtils.gen());
        ImageUtils.save(compressBitmap, file, Bitmap.CompressFormat.JPEG);
        compressImgPath = file.getAbsolutePath();
        return compressImgPath;
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.save) {
            requestVipPermission("ad_reward_save2photo", new BaseActivity.Listener() {
                @Override
                public void onPermissionGranted() {
                    LoadingActivityTask.start(activity, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Success means the gallery save returned a non-null result. Any
                                // exception counts as failure, so the toast in the next runnable
                                // always has a defined outcome.
                                saved = com.draveto.module.utils.ImageUtils.saveBitmapToGallery(activity, getCompressBitmap(), FileUtils.JPG_EXTENSION) != null;
                            } catch (Exception e) {
                                saved = false;
                                LogUtils.eTag(TAG, e.toString());
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(saved ? "保存成功" : "保存失败");
                        }
                    });
                }
            });
        } else if (id == R.id.share) {
            requestVipPermission("ad_reward_share", new BaseActivity.Listener() {
                @Override
                public void onPermissionGranted() {
                    LoadingActivityTask.start(activity, new Runnable() {
                        @Override
                        public void run() {
                            // The file is written inside the first runnable, so the share intent
                            // below is built only after compressImgPath has been set.
                            compressImgPath = getCompressImgPath();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            // FileProvider.getUriForFile throws unless a provider with this
                            // authority is declared and its configured paths cover the app's
                            // external Pictures folder.
                            Uri contentUri = FileProvider.getUriForFile(activity, getPackageName() + ".fileprovider", new File(compressImgPath));
                            LogUtils.dTag(TAG, contentUri.toString());
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, "请选择分享方式"));
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityFinish() {
        // Tells listeners on the default EventBus that this screen has finished.
        EventBus.getDefault().post(new Result2HomeEvent());
    }

    @Override
    protected void onDestroy() {
        // The shared edit data is released before super.onDestroy, while this activity is being
        // destroyed.
        InitApp.releaseEditInfo();
        super.onDestroy();
    }
}

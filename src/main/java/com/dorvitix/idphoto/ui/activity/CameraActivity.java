/*
 * Camera screen for ID photos. onCreate checks the intent and decodes a PhotoSize from JSON before
 * building any UI, then setupCamera waits for the CameraX provider and bindPreview binds a preview
 * and an image-capture use case to this activity. Tapping the preview focuses there, and the shoot
 * button shows a loading dialog, saves a JPEG to app storage and on success opens
 * CropPictureActivity with the file path and the same PhotoSize JSON. isBack, enableTorch and
 * camera are shared by switching and flash handling: switching flips isBack and rebinds, which
 * replaces camera.
 */
package com.dorvitix.idphoto.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dorvitix.idphoto.BaseActivity;
import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.ui.dialog.LoadingDialog;
import com.dorvitix.idphoto.utils.GsonUtil;
import com.dorvitix.idphoto.utils.UUIDUtils;
import com.dorvitix.idphoto.utils.Utils;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

/**
 * 照片拍摄界面
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = CameraActivity.class.getSimpleName();
    // 是否为后置摄像头
    private boolean isBack = false;

    /**
     * The torch state as last toggled by the flash button; it is cleared on onStop and when
     * switching to the front camera.
     */
    private boolean enableTorch = false;

    /**
     * Null until the provider future completes, which is why switchCamera does nothing before
     * then.
     */
    private ProcessCameraProvider cameraProvider;
    private PreviewView previewView;
    private ImageCapture imageCapture;
    /**
     * Null until bindToLifecycle succeeds, and replaced on each rebinding after a camera switch.
     */
    private Camera camera;

    /**
     * A new dialog is made on each shoot click, and takePhoto dismisses it on every path.
     */
    private LoadingDialog loadingDialog;

    /**
     * Decoded in preData and passed on as JSON to the crop screen or to Utils.gotoPictures.
     */
    private PhotoSize photoSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either check fails, onCreate returns before setContentView, so no view, camera or
        // listener is set up.
        if (!verifyIntent()) {
            return;
        }
        if (!preData()) {
            return;
        }
        setContentView(R.layout.activity_camera);
        initCustomActionBar();
        initView();
        setupCamera();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.fullscreen(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("UnsafeOptInUsageError")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN is consumed, by returning true, to start focusing; moves and
                // ups return false.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // camera is null until binding completes, so an early tap throws here, and
                        // the exception is caught and logged instead of crashing.
                        try {
                            // The view's metering point factory maps the touch position in view
                            // pixels to a point the camera can focus and meter on.
                            FocusMeteringAction action = new FocusMeteringAction.Builder(previewView.getMeteringPointFactory().createPoint(motionEvent.getX(), motionEvent.getY())).build();
                            showFocusView((int) motionEvent.getX(), (int) motionEvent.getY());
                            camera.getCameraControl().startFocusAndMetering(action);
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, e);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    private void initView() {
        previewView = findViewById(R.id.preview_view);

        findViewById(R.id.take_photo).setOnClickListener(this);
        findViewById(R.id.change).setOnClickListener(this);
        findViewById(R.id.flash).setOnClickListener(this);

        findViewById(R.id.picture).setOnClickListener(this);
    }

    private void setupCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so bindPreview can touch previewView and the
        // result can be shown in a toast.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProvider = cameraProviderFuture.get();
                    bindPreview();
                } catch (Exception e) {
                    LogUtils.eTag(TAG, e);
                    ToastUtils.showShort("摄像头初始化失败");
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindPreview() {
        // 在视图附加后执行，以便获取显示旋转方向
        previewView.post(new Runnable() {
            @Override
            public void run() {
                Preview preview = new Preview.Builder()
                        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                        .build();
                // Taking the rotation from the current display makes the saved image match how the
                // screen is held when binding happens.
                imageCapture = new ImageCapture.Builder()
                        .setTargetRotation(previewView.getDisplay().getRotation())
                        .build();
                CameraSelector cameraSelector = isBack ? CameraSelector.DEFAULT_BACK_CAMERA : CameraSelector.DEFAULT_FRONT_CAMERA;
                // Unbinding everything first means a rebind after switchCamera does not keep the
                // previous camera's use cases bound.
                cameraProvider.unbindAll();
                try {
                    // Binding to this activity's lifecycle lets CameraX start and stop the camera
                    // with the activity; an IllegalArgumentException here means the selected
                    // camera could not be used with these use cases.
                    camera = cameraProvider.bindToLifecycle(activity, cameraSelector, preview, imageCapture);
                } catch (IllegalArgumentException e) {
                    LogUtils.eTag(TAG, e);
                    ToastUtils.showShort("摄像头初始化失败");
                    return;
                }
                // The surface is attached only after binding succeeds, so a failed bind leaves the
                // preview blank.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            }
        });
    }

    /**
     * Shows a 50dp focus marker for 500 ms and plays a click; with 50dp equal to 150px and a tap
     * at (300, 400), the popup is placed at (225, 475), centered on x and below y.
     */
    private void showFocusView(int x, int y) {
        int width = SizeUtils.dp2px(50);
        int height = SizeUtils.dp2px(50);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setImageResource(R.drawable.duijiao);
        PopupWindow popupWindow = new PopupWindow(width, height);
        popupWindow.setContentView(imageView);
        popupWindow.showAtLocation(previewView, Gravity.TOP | Gravity.LEFT, x - width / 2, y + height / 2);
        previewView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 500);

        previewView.playSoundEffect(SoundEffectConstants.CLICK);
    }

    /**
     * Before the provider is ready this changes nothing; otherwise it flips isBack and rebinds,
     * and because bindPreview posts its work, camera is replaced a little later.
     */
    public void switchCamera() {
        if (cameraProvider != null) {
            isBack = !isBack;
            bindPreview();
        }
    }

    private void takePhoto() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "id_photo_" + System.currentTimeMillis());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

        // The file goes in the app's own external Pictures folder and is named by UUIDUtils.gen,
        // so each shot gets a new file.
        final File out = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUIDUtils.gen());
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(out).build();
        // If capture is not ready yet, no callback arrives, so the loading dialog shown by onClick
        // is closed here.
        if (imageCapture == null) {
            loadingDialog.dismiss();
        } else {
            // Callbacks run on the main thread, so they can dismiss the dialog, start the next
            // activity and show toasts.
            imageCapture.takePicture(outputFileOptions, CameraXExecutors.mainThreadExecutor(), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                    loadingDialog.dismiss();
                    Intent intent = new Intent(context, CropPictureActivity.class);
                    // The crop screen receives the saved file's absolute path and the PhotoSize
                    // re-encoded as JSON, under the same extra key this screen read it from.
                    intent.putExtra("extra_img_path", out.getAbsolutePath());
                    intent.putExtra("extra_photo_size_data", GsonUtil.getGson().toJson(photoSize));
                    startActivityByRightTransferAnim(intent);
                }

                @Override
                public void onError(@NonNull ImageCaptureException e) {
                    LogUtils.eTag(TAG, e);
                    loadingDialog.dismiss();
                    ToastUtils.showShort("保存失败");
                }
            });
        }
    }

    /**
     * Returns false, after finishing the activity, when there is no intent or the
     * extra_photo_size_data extra is empty or missing.
     */
    private boolean preData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish(false);
            return false;
        }
        String photoSizeData = intent.getStringExtra("extra_photo_size_data");
        if (TextUtils.isEmpty(photoSizeData)) {
            finish(false);
            return false;
        }
        photoSize = GsonUtil.getGson().fromJson(photoSizeData, PhotoSize.class);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Clicks that Utils.isFastClick flags are dropped, so a quick double tap does not start
        // two captures.
        if (Utils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.take_photo:
                // The dialog must exist before takePhoto runs, because every branch of takePhoto
                // dismisses it.
                loadingDialog = new LoadingDialog(this, true);
                loadingDialog.setMessage("拍摄中...");
                loadingDialog.setMessageColor(getResources().getColor(R.color.white));
                loadingDialog.show();
                takePhoto();
                break;
            case R.id.change:
                switchCamera();
                // 切到前置时重置闪光灯状态
                if (!isBack) {
                    enableTorch = false;
                }
                break;
            case R.id.flash:
                // 前置 不支持闪光灯
                if (!isBack) {
                    ToastUtils.showShort("前置摄像头不支持开启闪光灯");
                    return;
                }
                // camera is null until binding finishes; until then the device counts as without flash.
                if (camera == null || !camera.getCameraInfo().hasFlashUnit()) {
                    ToastUtils.showShort("设备不支持");
                } else {
                    try {
                        // The flag is flipped before the call, and only turning the torch on shows
                        // a toast.
                        enableTorch = !enableTorch;
                        camera.getCameraControl().enableTorch(enableTorch);
                        if (enableTorch) {
                            ToastUtils.showShort("已开启闪光灯");
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, e);
                    }
                }
                break;
            case R.id.picture:
                // Passes the PhotoSize on, so a picked picture continues with the same target
                // size.
                Utils.gotoPictures(this, photoSize);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 界面停止，重置闪光灯状态
        enableTorch = false;
    }

}

/*
 * Shows a photo cropped to a chosen ID-photo size and lets the user switch sizes before going on
 * to editing. onCreate reads the image path and size JSON from the intent, builds the size list
 * from the size.json asset, and binds it to a horizontal list that may later swap in one native
 * ad. A loading task rotates the photo and runs Cut on it. The resulting bitmap seeds an EditInfo
 * kept in static InitApp fields, so it outlives this activity. Picking another size changes the
 * aspect ratio, reloads that EditInfo and re-applies the split-line ratio.
 */
package com.dorvitix.idphoto.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dorvitix.idphoto.BaseActivity;
import com.dorvitix.idphoto.Config;
import com.dorvitix.idphoto.InitApp;
import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.data.model.PhotoSizeFile;
import com.dorvitix.idphoto.data.model.SelectPhotoSize;
import com.dorvitix.idphoto.ui.dialog.LoadingDialog;
import com.dorvitix.idphoto.utils.GsonUtil;
import com.dorvitix.idphoto.utils.LoadingActivityTask;
import com.dorvitix.idphoto.utils.Utils;
import com.dorvitix.idphoto.utils.recyclerview.CommonAdapter;
import com.dorvitix.idphoto.utils.recyclerview.ItemViewDelegate;
import com.dorvitix.idphoto.utils.recyclerview.ViewHolder;
import com.draveto.module.cut.Cut;
import com.draveto.module.editview.EditInfo;
import com.draveto.module.editview.EditView;
import com.draveto.module.editview.sticker.StickerLayer;
import com.draveto.module.smartad.BaseNativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CropPictureActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ResultActivity.class.getSimpleName();

    /**
     * Both come from preData before any view is built; photoSize then changes on each size click
     * and is what the next screen receives.
     */
    private String imgPath;
    private PhotoSize photoSize;
    private TextView nameTv;
    private TextView sizeTv;
    private EditView editView;
    private RecyclerView recyclerView;
    /**
     * Holds one entry per size, plus a custom entry at the front when the incoming size is custom;
     * its select value (SELECT, UN_SELECT or AD) picks the row layout.
     */
    private List<SelectPhotoSize> sizeList = new ArrayList<>();
    private int defaultPosition = 0;
    private CommonAdapter<SelectPhotoSize> adapter;
    /**
     * onCreate on this object is called in the photo task before cut, and onDestroy is called when
     * the activity is destroyed.
     */
    private Cut cut = new Cut();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each check returns early so setContentView and the views are never set up when the
        // intent is unusable.
        if (!verifyIntent()) {
            return;
        }
        if (!preData()) {
            return;
        }
        // The order matters: initData must fill sizeList and defaultPosition before initView reads
        // them, and initView must create the adapter that the ad callback in initAD notifies.
        setContentView(R.layout.activity_crop_picture);
        initCustomActionBar();
        initData();
        initView();
        initAD();
        initListener();
        ActivityUtils.finishActivity(CameraActivity.class);
    }

    private void initAD() {
        // Requests one native ad; if one loads, the entry at index 1 of sizeList becomes an AD
        // item and the list is rebound, so that row shows the ad layout.
        getAd().loadNative(Config.AD_NATIVE_AFTER_EXTRACT_HEAD, 1, (loaded, list) -> {
            if (loaded) {
                Iterator<BaseNativeAd> iterator = list.iterator();
                if (iterator.hasNext()) {
                    BaseNativeAd ad = iterator.next();
                    sizeList.set(1, new SelectPhotoSize(ad));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initListener() {
        findViewById(R.id.next).setOnClickListener(this);
    }

    private void initData() {
        // Parses the asset on each call; clearing first keeps a repeat call from appending
        // duplicates.
        PhotoSizeFile photoSizeFile = GsonUtil.getGson().fromJson(ResourceUtils.readAssets2String("size.json"), PhotoSizeFile.class);
        sizeList.clear();

        // When the incoming size is the custom one, it is inserted first as selected, ahead of
        // the sizes read from size.json. It does not come from the asset file.
        if (photoSize.getName().equals(Config.CUSTOM_PHOTO_SIZE_NAME)) {
            sizeList.add(new SelectPhotoSize(photoSize, SelectPhotoSize.SELECT));
        }
        for (int i = 0; i < photoSizeFile.getSize().size(); i++) {
            PhotoSize tempPhotoSize = photoSizeFile.getSize().get(i);

            // Sizes match by name only, so the asset entry with the incoming name is marked
            // selected and its loop index i is kept for the initial scroll.
            if (photoSize.getName().equals(tempPhotoSize.getName())) {
                defaultPosition = i;
                sizeList.add(new SelectPhotoSize(tempPhotoSize, SelectPhotoSize.SELECT));
            } else {
                sizeList.add(new SelectPhotoSize(tempPhotoSize, SelectPhotoSize.UN_SELECT));
            }
        }
    }

    private void initView() {
        nameTv = findViewById(R.id.name);
        sizeTv = findViewById(R.id.size);
        editView = findViewById(R.id.edit_view);
        // The two updates run before initPhoto so the labels and frame ratio match the incoming
        // size while the photo is still being extracted.
        updateSplitLineView();
        updateSelectUI();
        initPhoto();
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPositionWithOffset(defaultPosition, 0);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter picks the delegate whose isForViewType matches the item's select value, so
        // changing select and calling notifyDataSetChanged swaps a row between the selected,
        // unselected and ad layouts.
        adapter = new CommonAdapter<>(this, sizeList, new CommonAdapter.CommonSupport<SelectPhotoSize>() {
            @Override
            public List<ItemViewDelegate<SelectPhotoSize>> getItemViewDelegateList() {
                List<ItemViewDelegate<SelectPhotoSize>> delegateList = new ArrayList<>();
                delegateList.add(new ItemViewDelegate<SelectPhotoSize>() {
                    @Override
                    public boolean isForViewType(SelectPhotoSize item, int position) {
                        return item.select == SelectPhotoSize.SELECT;
                    }

                    @Override
                    public void convert(ViewHolder holder, SelectPhotoSize item, int position) {
                        TextView name = holder.getView(R.id.name);
                        name.setText(item.photoSize.getName());
                    }

                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.recycler_item_select;
                    }
                });
                delegateList.add(new ItemViewDelegate<SelectPhotoSize>() {
                    @Override
                    public boolean isForViewType(SelectPhotoSize item, int position) {
                        return item.select == SelectPhotoSize.UN_SELECT;
                    }

                    @Override
                    public void convert(ViewHolder holder, SelectPhotoSize item, int position) {
                        TextView tv = holder.getView(R.id.name);
                        tv.setText(item.photoSize.getName());
                    }

                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.recycler_item_un_select;
                    }
                });
                delegateList.add(new ItemViewDelegate<SelectPhotoSize>() {
                    @Override
                    public boolean isForViewType(SelectPhotoSize item, int position) {
                        return item.select == SelectPhotoSize.AD;
                    }

                    @Override
                    public void convert(ViewHolder holder, SelectPhotoSize item, int position) {
                        // The ad fills the ads_content container of its row each time the row is
                        // bound.
                        ViewGroup group = holder.getView(R.id.ads_content);
                        item.ad.into(group);
                    }

                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.recycler_item_ad;
                    }
                });
                return delegateList;
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Ad entries (select == AD) and the already selected entry are ignored, so a click
                // only acts on an unselected size. The loop below clears every other selection but
                // leaves ad entries untouched, so their select value of AD keeps them bound to the
                // ad layout.
                SelectPhotoSize selectPhotoSize = sizeList.get(position);
                if (selectPhotoSize.select == SelectPhotoSize.AD) {
                    return;
                }
                if (selectPhotoSize.select == SelectPhotoSize.SELECT) {
                    return;
                }
                for (SelectPhotoSize size : sizeList) {
                    if (size.select == SelectPhotoSize.AD) {
                        continue;
                    }
                    size.select = SelectPhotoSize.UN_SELECT;
                }
                selectPhotoSize.select = SelectPhotoSize.SELECT;
                adapter.notifyDataSetChanged();
                // photoSize is replaced before the three updates because each of them reads the
                // new pixel or print size from it.
                photoSize = selectPhotoSize.photoSize;
                updateSelectUI();
                // Reuses InitApp.editInfo, so this path relies on initEditInfo having already
                // built it once the photo was extracted.
                updateEditInfo();
                updateSplitLineView();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    private void updateSplitLineView() {
        ConstraintSet set = new ConstraintSet();
        // Clones the layout's current constraints, changes only the split_line ratio, then applies
        // the set back so the other constraints stay as they were.
        ConstraintLayout cl = findViewById(R.id.cl);
        set.clone(cl);
        // The "h," prefix makes the constraint fix the width and derive the height. The ratio is
        // written width:height. For a 295x413 px size this gives "h,295:413".
        set.setDimensionRatio(R.id.split_line, String.format("h,%s:%s", photoSize.getPixel().getWidth(), photoSize.getPixel().getHeight()));
        set.applyTo(cl);
    }

    private void initPhoto() {
        // start takes a work runnable, a completion runnable and a loading message; the completion
        // step decides the outcome by checking InitApp.editInfoBitmap.
        LoadingActivityTask.start(this, new Runnable() {
            @Override
            public void run() {
                try {
                    // The rotated bitmap is read from imgPath and passed to Cut, whose result is
                    // stored in the static field so the completion step and other screens can read
                    // it.
                    Bitmap bitmap = Utils.getRotateBitmap(activity, imgPath);
                    cut.onCreate(activity);
                    InitApp.editInfoBitmap = cut.cut(bitmap);
                } catch (Exception ex) {
                    LogUtils.eTag(TAG, ex.toString());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (InitApp.editInfoBitmap != null) {
                    initEditInfo();
                } else {
                    ToastUtils.showShort("未识别到人像，请重试");
                    // With no portrait bitmap there is nothing to crop, so a short toast is shown
                    // and the activity finishes.
                    finish(false);
                }
            }
        }, "提取人像中...");


    }

    private void updateSelectUI() {
        // Example: a 295x413 px size printed at 25x35 mm shows "295*413px|25*35mm" on the size
        // line.
        nameTv.setText(String.format("当前尺寸：%s", photoSize.getName()));
        sizeTv.setText(String.format("%s*%spx|%s*%smm"
                , photoSize.getPixel().getWidth()
                , photoSize.getPixel().getHeight()
                , photoSize.getPrint().getWidth()
                , photoSize.getPrint().getHeight()));
    }

    /**
     * 初始化EditInfo
     */
    private void initEditInfo() {
        // The dialog stays up until preLoad reports done; the callback attaches the EditInfo to
        // the view and dismisses it whether success is true or false.
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        InitApp.editInfo = new EditInfo();
        // The aspect ratio comes from pixel width and height, the same pair used for the
        // split-line ratio, so the edit area and the frame agree.
        InitApp.editInfo.setAspectRatio(photoSize.getPixel().getWidth(), photoSize.getPixel().getHeight());
        InitApp.editInfo.setColorBackground(getResources().getColor(R.color.color_00A0E8));
        // The extracted bitmap becomes an image layer that can only be scaled; it is named so it
        // can be found again by that name.
        InitApp.imageLayer = InitApp.editInfo.addImageLayer(InitApp.editInfoBitmap);
        InitApp.imageLayer.setFlags(StickerLayer.FLAG_ENABLE_SCALE);
        InitApp.imageLayer.setName("face_image");
        InitApp.editInfo.preLoad(activity, new EditInfo.ReloadListener() {
            @Override
            public void onTaskDone(boolean success) {
                editView.setEditInfo(InitApp.editInfo);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 根据尺寸重新加载EditInfo
     */
    private void updateEditInfo() {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // Only the aspect ratio changes here; the existing layers stay and reload rebuilds them
        // for the new ratio before the view is given the EditInfo again.
        InitApp.editInfo.setAspectRatio(photoSize.getPixel().getWidth(), photoSize.getPixel().getHeight());
        InitApp.editInfo.reload(activity, new EditInfo.ReloadListener() {
            @Override
            public void onTaskDone(boolean success) {
                editView.setEditInfo(InitApp.editInfo);
                loadingDialog.dismiss();
            }
        });
    }

    private boolean preData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish(false);
            return false;
        }
        // imgPath must be non-empty and the size JSON must be present; a null or empty value for
        // either finishes the activity and returns false.
        imgPath = intent.getStringExtra("extra_img_path");
        if (TextUtils.isEmpty(imgPath)) {
            finish(false);
            return false;
        }
        String data = intent.getStringExtra("extra_photo_size_data");
        if (TextUtils.isEmpty(data)) {
            finish(false);
            return false;
        }
        // The same JSON key is written by onClick for the next screen, so both screens share one
        // serialized PhotoSize format.
        photoSize = GsonUtil.getGson().fromJson(data, PhotoSize.class);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Taps within the fast-click window are dropped so repeated taps do not open the edit
        // screen twice.
        if (Utils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.next:
                Intent intent = new Intent(activity, EditPictureActivity.class);
                // Sends the currently selected size, which may differ from the one received if the
                // user picked another in the list.
                intent.putExtra("extra_photo_size_data", GsonUtil.getGson().toJson(photoSize));
                startActivityByRightTransferAnim(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cut is shut down before the superclass call, matching the cut.onCreate call made in the
        // photo task.
        cut.onDestroy();
        super.onDestroy();
    }
}

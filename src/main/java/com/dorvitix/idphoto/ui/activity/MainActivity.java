/*
 * Home screen that lists the photo sizes read from the index.json asset and opens the camera or
 * picture flow for a chosen size. It also drives ads: a homepage banner and a homepage
 * interstitial. The interstitial is shown only once it has loaded and the screen is resumed.
 * Another interstitial is shown when a Result2HomeEvent arrives over EventBus, and an exit
 * interstitial delays the back press until it finishes.
 */
package com.dorvitix.idphoto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.dorvitix.idphoto.BaseActivity;
import com.dorvitix.idphoto.Config;
import com.dorvitix.idphoto.InitApp;
import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.data.model.PhotoSizeFile;
import com.dorvitix.idphoto.events.Result2HomeEvent;
import com.dorvitix.idphoto.utils.GsonUtil;
import com.dorvitix.idphoto.utils.Utils;
import com.dorvitix.idphoto.utils.recyclerview.BaseCommonAdapter;
import com.dorvitix.idphoto.utils.recyclerview.CommonAdapter;
import com.dorvitix.idphoto.utils.recyclerview.ViewHolder;
import com.fondesa.recyclerviewdivider.DividerDecoration;
import com.draveto.module.smartad.LoadPopupListener;
import com.draveto.module.smartad.ShowPopupListener;
import com.draveto.module.smartapp.app.QXPageUtils;
import com.draveto.module.smartapp.app.QXRemoveAdsUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Looked up in initView; onStart hands it to QXRemoveAdsUtils, and since onStart runs after
     * onCreate the field is already set.
     */
    private View mBtnRemoveAds;

    private RecyclerView recyclerView;
    private BaseCommonAdapter<PhotoSize> adapter;
    /**
     * Filled once from the asset in initData and shared with the adapter. The camera and picture
     * buttons use entry 0, so the asset must list at least one size.
     */
    private List<PhotoSize> dataSet = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        QXRemoveAdsUtils.initRemoveAds(activity, mBtnRemoveAds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared until onResume so a popup that finishes loading during creation is not shown
        // yet.
        isPopupReady = false;

        initData();

        setContentView(R.layout.activity_main);
        initView();
        initListener();
        initAD();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPopupReady = true;

        showPopup();

        InitApp.releaseEditInfo();
    }

    @Override
    protected void onPause() {
        isPopupReady = false;
        super.onPause();
    }

    /**
     * showPopup runs from both onResume and the load callback and shows the homepage interstitial
     * only when both flags hold, so whichever event comes last shows it. isPopupLoaded is never
     * cleared, so every later resume tries again.
     */
    private boolean isPopupLoaded;
    private boolean isPopupReady;

    private void initAD() {
        getAd().loadBanner(Config.AD_BANNER_HOMEPAGE, findViewById(R.id.ads_container));
        getAd().loadPopup(Config.AD_INTERSTITIAL_EXIT_APP);
        getAd().loadPopup(Config.AD_INTERSTITIAL_RESULT2HOME);
        getAd().loadPopup(Config.AD_INTERSTITIAL_HOMEPAGE, new LoadPopupListener() {
            @Override
            public void onTaskDone(boolean isSuccess) {
                isPopupLoaded = true;
                showPopup();
            }
        });
    }

    /**
     * Delivered on the main thread; after this popup closes, another is loaded so the next event
     * has one ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Result2HomeEvent event) {
        if (isFinishing()) return;

        getAd().showPopup(Config.AD_INTERSTITIAL_RESULT2HOME, new ShowPopupListener() {
            @Override
            public void onTaskDone(boolean isSuccess) {
                getAd().loadPopup(Config.AD_INTERSTITIAL_RESULT2HOME);
            }
        });
    }

    private void showPopup() {
        if (isFinishing()) return;

        if (isPopupReady && isPopupLoaded) {
            getAd().showPopup(Config.AD_INTERSTITIAL_HOMEPAGE);
        }
    }

    private void initListener() {
        findViewById(R.id.more_size).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.picture).setOnClickListener(this);
    }

    private void initData() {
        // Runs before setContentView and initView so the adapter is built over a filled list.
        PhotoSizeFile photoSizeFile = GsonUtil.getGson().fromJson(
                ResourceUtils.readAssets2String("index.json"),
                PhotoSizeFile.class);

        dataSet.clear();
        dataSet.addAll(photoSizeFile.getSize());
    }

    private void initView() {
        mBtnRemoveAds = findViewById(R.id.remove_ads);
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // A transparent 5 dp divider serves only as spacing between items.
        DividerDecoration.builder(context)
                .colorRes(R.color.transparent)
                .size(SizeUtils.dp2px(5))
                .build()
                .addTo(recyclerView);

        adapter = new BaseCommonAdapter<PhotoSize>(this, R.layout.recycler_item_photo_size, dataSet) {
            @Override
            protected void convert(ViewHolder holder, PhotoSize p, int position) {
                TextView name = holder.getView(R.id.name);
                TextView desc = holder.getView(R.id.desc);
                name.setText(p.getName());
                // Shows pixel and print sizes side by side, e.g. 295*413px|25*35mm.
                desc.setText(String.format("%s*%spx|%s*%smm",
                        p.getPixel().getWidth(), p.getPixel().getHeight(),
                        p.getPrint().getWidth(), p.getPrint().getHeight()));
            }
        };
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Debounced so a quick double tap does not open the camera twice.
                if (Utils.isFastClick()) return;

                PhotoSize photoSize = dataSet.get(position);
                Utils.gotoCamera(activity, photoSize);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every button here goes through the fast-click guard, unlike item taps, which check it
        // separately.
        if (Utils.isFastClick()) return;

        switch (v.getId()) {
            case R.id.more_size:
                startActivityByRightTransferAnim(new Intent(this, MoreSizeActivity.class));
                break;
            case R.id.setting:
                QXPageUtils.gotoSettingsPage(this);
                break;
            case R.id.camera:
                Utils.gotoCamera(this, dataSet.get(0));
                break;
            case R.id.picture:
                Utils.gotoPictures(this, dataSet.get(0));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If the exit popup is shown, the back press waits until it finishes; if showPopup returns
        // false, back proceeds at once.
        if (!getAd().showPopup(Config.AD_INTERSTITIAL_EXIT_APP, new ShowPopupListener() {
            @Override
            public void onTaskDone(boolean isSuccess) {
                MainActivity.super.onBackPressed();
            }
        })) {
            super.onBackPressed();
        }
    }
}

/*
 * Lists the predefined ID photo sizes read from the size.json asset, filters them live as the user
 * types keywords, and lets the user either pick a listed size or enter a custom pixel size in a
 * dialog. Both paths end in Utils.gotoCamera with the chosen PhotoSize. The parsed sizes are kept
 * in one master list, and the adapter renders a second list that filtering rebuilds in place. Data
 * is loaded before the view is built, and the search listener is attached after the adapter
 * exists.
 */
package com.dorvitix.idphoto.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dorvitix.idphoto.BaseActivity;
import com.dorvitix.idphoto.Config;
import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.data.model.PhotoSizeFile;
import com.dorvitix.idphoto.utils.GsonUtil;
import com.dorvitix.idphoto.utils.Utils;
import com.dorvitix.idphoto.utils.recyclerview.BaseCommonAdapter;
import com.dorvitix.idphoto.utils.recyclerview.CommonAdapter;
import com.dorvitix.idphoto.utils.recyclerview.ViewHolder;
import com.fondesa.recyclerviewdivider.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class MoreSizeActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private BaseCommonAdapter<PhotoSize> adapter;
    private EditText searchEt;
    /**
     * Every size parsed from the asset, kept intact so each search starts again from the full set.
     */
    private List<PhotoSize> allDataSet = new ArrayList<>();
    /**
     * The list the adapter renders. It is always refilled in place and never reassigned, because
     * the adapter holds this exact reference.
     */
    private List<PhotoSize> searchDataSet = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_size);
        initCustomActionBar();
        initData();
        // initView must run before initListener, because filterData, which the text watcher calls,
        // uses the adapter that initView creates.
        initView();
        initListener();
        initAD();
    }

    private void initAD() {
        getAd().loadBanner(Config.AD_BANNER_ALL_SIZE, findViewById(R.id.ads_container));
    }

    private void initListener() {
        findViewById(R.id.custom_size).setOnClickListener(this);
        searchEt = findViewById(R.id.search_et);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming removes leading and trailing spaces, so "2 inch " splits into ["2",
                // "inch"]. Clearing the field splits into a one-element array holding an empty
                // string, so the empty-array branch in filterData is not reached from here.
                String keywords = s.toString().trim();
                filterData(keywords.split(" "));
            }
        });
    }

    /**
     * Rebuilds searchDataSet from allDataSet, keeping each size for which containsKeywordList
     * accepts the keywords, then redraws the whole list.
     */
    private void filterData(String[] keywords) {
        searchDataSet.clear();
        if (keywords == null || keywords.length == 0) {
            searchDataSet.addAll(allDataSet);
        } else {
            for (PhotoSize p : allDataSet) {
                if (p.containsKeywordList(keywords)) {
                    searchDataSet.add(p);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        // Reads and parses the bundled asset synchronously on the calling thread, then seeds the
        // visible list with every entry so the screen opens unfiltered.
        PhotoSizeFile file = GsonUtil.getGson().fromJson(ResourceUtils.readAssets2String("size.json"), PhotoSizeFile.class);
        allDataSet.clear();
        allDataSet.addAll(file.getSize());
        searchDataSet.clear();
        searchDataSet.addAll(allDataSet);
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerDecoration.builder(context).colorRes(R.color.transparent).size(SizeUtils.dp2px(5)).build().addTo(recyclerView);
        // The adapter is bound to searchDataSet itself, so the in-place changes made by filterData
        // show up once notifyDataSetChanged is called.
        adapter = new BaseCommonAdapter<PhotoSize>(this, R.layout.recycler_item_photo_size, searchDataSet) {
            @Override
            protected void convert(ViewHolder holder, PhotoSize photoSize, int position) {
                TextView nameView = holder.getView(R.id.name);
                TextView descView = holder.getView(R.id.desc);
                nameView.setText(photoSize.getName());
                // A size of 295 by 413 pixels printed at 25 by 35 mm is shown as
                // "295*413px|25*35mm".
                descView.setText(String.format("%s*%spx|%s*%smm", photoSize.getPixel().getWidth(), photoSize.getPixel().getHeight(), photoSize.getPrint().getWidth(), photoSize.getPrint().getHeight()));
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (Utils.isFastClick()) {
                    return;
                }
                // The position indexes the filtered list currently shown, not allDataSet.
                PhotoSize p = searchDataSet.get(position);
                Utils.gotoCamera(activity, p);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.custom_size) {
            new AddCustomSizeDialog(this).show();
        }
    }

    /**
     * Collects a custom width and height in pixels and, on confirm, opens the camera with a
     * PhotoSize built from them. The left button only dismisses the dialog.
     */
    private class AddCustomSizeDialog extends Dialog implements View.OnClickListener {

        private EditText widthEt;
        private EditText heightEt;

        public AddCustomSizeDialog(Context context) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_add_custom_size);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            initView();
        }

        private void initView() {
            widthEt = findViewById(R.id.width);
            heightEt = findViewById(R.id.height);

            findViewById(R.id.btn_left).setOnClickListener(this);
            findViewById(R.id.btn_right).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            if (Utils.isFastClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.btn_left) {
                dismiss();
            } else if (id == R.id.btn_right) {
                int width, height;
                try {
                    String widthStr = widthEt.getText().toString().trim();
                    String heightStr = heightEt.getText().toString().trim();
                    width = Integer.parseInt(widthStr);
                    height = Integer.parseInt(heightStr);
                    // Input that is empty, non-numeric or out of int range makes parseInt throw. A
                    // zero width or height is sent to the same catch, which shows a toast and
                    // returns while the dialog stays open.
                    if (width == 0 || height == 0) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("像素数量不能小于0");
                    return;
                }
                // The custom size carries the fixed custom name and the entered pixel dimensions.
                // Its print size is a fresh Print with no values set.
                PhotoSize p = new PhotoSize();
                p.setName(Config.CUSTOM_PHOTO_SIZE_NAME);
                PhotoSize.Pixel pixel = new PhotoSize.Pixel();
                pixel.setHeight(height);
                pixel.setWidth(width);
                p.setPixel(pixel);
                p.setPrint(new PhotoSize.Print());
                // The dialog is dismissed before the camera is opened, so it does not stay over
                // this activity.
                dismiss();
                Utils.gotoCamera(activity, p);
            }
        }
    }
}

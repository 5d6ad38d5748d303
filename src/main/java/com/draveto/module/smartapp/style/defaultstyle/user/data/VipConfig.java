/*
 * Loads the VIP plans from the remote parameter vip_config when present, otherwise from the
 * bundled vip_config.json asset. The enabled plans are kept in vipList in the order they appear.
 * Build it with a Context, or call init on an instance made with the no-arg constructor. init adds
 * to vipList without clearing it. Read or parse errors are swallowed, and isNotEmpty reports
 * whether any plan survived.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.data;

import android.content.Context;
import android.text.TextUtils;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.utils.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipConfig {
    // 兜底的默认的 VIP 配置
    public final static String VIP_CONFIG_FILE_NAME = "vip_config.json";

    public ArrayList<VipItem> vipList = new ArrayList<>();

    public VipConfig() {
    }

    public VipConfig(Context context) {
        init(context);
    }

    public void init(Context context) {
        // A parse error stops at the failing entry, and plans added before it stay in vipList.
        try {
            String configJson = getVipConfig(context);
            parseConfig(configJson);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns null when neither source exists, which parseConfig treats as an empty config.
     */
    private String getVipConfig(Context context) {
        if (RemoteConfig.hasParam(context, "vip_config")) {
            return RemoteConfig.getConfigParams(context, "vip_config");
        }
        if (FileUtils.isAssetExists(context, VIP_CONFIG_FILE_NAME)) {
            return FileUtils.readAssetsTextFile(context, VIP_CONFIG_FILE_NAME);
        }
        return null;
    }

    public boolean isNotEmpty() {
        return vipList.size() > 0;
    }

    private void parseConfig(String configJson) throws JSONException {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }

        JSONObject rootObject = new JSONObject(configJson);
        parseVipList(rootObject);
    }

    private void parseVipList(JSONObject rootObject) throws JSONException {
        if (!rootObject.has("vip_list")) {
            return;
        }
        JSONArray vipArray = rootObject.getJSONArray("vip_list");
        for (int i = 0; i < vipArray.length(); i++) {
            JSONObject vipObject = vipArray.getJSONObject(i);
            VipItem vipItem = new VipItem();
            // id, name, description, price and days are required: a missing one throws and ends
            // the parse, even for an entry marked disabled.
            vipItem.id = vipObject.getString("id");
            vipItem.name = vipObject.getString("name");
            vipItem.description = vipObject.getString("description");
            vipItem.price = vipObject.getDouble("price");
            vipItem.days = vipObject.getInt("days");
            // selected defaults to false when absent.
            vipItem.selected = vipObject.has("selected") && vipObject.getBoolean("selected");
            // Only an explicit enable set to false drops the plan.
            if (vipObject.has("enable") && !vipObject.getBoolean("enable")) {
                continue;
            }
            vipList.add(vipItem);
        }
    }
}

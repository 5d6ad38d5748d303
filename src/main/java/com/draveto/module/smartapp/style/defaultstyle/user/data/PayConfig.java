/*
 * Loads the payment configuration from the remote parameter pay_config when present, otherwise
 * from the bundled pay_config.json asset. It then parses the text into a list of enabled product
 * positions and a WeChat-pay flag. Build it with a Context, or call init on an instance made with
 * the no-arg constructor. init adds to the product list without clearing it. Read or parse errors
 * are swallowed, leaving whatever was parsed before the error.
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

public class PayConfig {
    public final static String PAY_CONFIG_FILE_NAME = "pay_config.json";

    private final ArrayList<ProductItem> productList = new ArrayList<>();

    private boolean support_wechat_pay = false;

    public PayConfig() {
    }

    public PayConfig(Context context) {
        init(context);
    }

    public void init(Context context) {
        // Exceptions are dropped, so a bad or missing config gives an empty or partly filled
        // config, and products parsed before a failing entry stay in the list.
        try {
            String configJson = getPayConfig(context);
            parseConfig(configJson);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns null when neither source exists, which parseConfig treats as an empty config.
     */
    private String getPayConfig(Context context) {
        if (RemoteConfig.hasParam(context, "pay_config")) {
            return RemoteConfig.getConfigParams(context, "pay_config");
        }
        if (FileUtils.isAssetExists(context, PAY_CONFIG_FILE_NAME)) {
            return FileUtils.readAssetsTextFile(context, PAY_CONFIG_FILE_NAME);
        }
        return null;
    }

    public boolean isSupportWechatPay() {
        return support_wechat_pay;
    }

    /**
     * Matches the exact position string and returns false for an empty list.
     */
    public boolean hasProduct(String position) {
        for (int i = 0; i < productList.size(); i++) {
            if (productList.get(i).position.equals(position)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNotEmpty() {
        return productList.size() > 0;
    }

    private void parseConfig(String configJson) throws JSONException {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }

        JSONObject rootObject = new JSONObject(configJson);
        // Products are parsed before the flag, so a malformed product_list throws before
        // support_wechat_pay is read and the flag stays false.
        parseProductList(rootObject);

        if (rootObject.has("support_wechat_pay")) {
            support_wechat_pay = rootObject.getBoolean("support_wechat_pay");
        }
    }

    private void parseProductList(JSONObject rootObject) throws JSONException {
        if (!rootObject.has("product_list")) {
            return;
        }
        JSONArray productArray = rootObject.getJSONArray("product_list");
        for (int i = 0; i < productArray.length(); i++) {
            JSONObject productObject = productArray.getJSONObject(i);
            ProductItem productItem = new ProductItem();
            // getString throws when position is missing, and this runs before the enable check, so
            // even a disabled entry without a position ends the parse.
            productItem.position = productObject.getString("position");
            // An entry is skipped only when enable is present and false; a missing enable means
            // enabled.
            if (productObject.has("enable") && !productObject.getBoolean("enable")) {
                continue;
            }
            productList.add(productItem);
        }
    }
}

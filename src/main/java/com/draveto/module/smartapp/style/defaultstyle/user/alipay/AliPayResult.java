/*
 * Wraps the map returned by an Alipay payment call in three string fields with fixed defaults. It
 * keeps only the resultStatus, result and memo keys and ignores the rest. toString rebuilds them
 * as one JSON-shaped string.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.alipay;

import android.text.TextUtils;

import java.util.Map;

public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawDataMap) {
        // The defaults stay in place when the map is null or lacks a key. resultStatus and memo
        // take their map values as they are, so they can become null.
        resultStatus = "";
        result = "{}";
        memo = "";
        if (rawDataMap == null) {
            return;
        }

        for (String key : rawDataMap.keySet()) {
            String value;
            switch (key) {
                case "resultStatus":
                    resultStatus = rawDataMap.get(key);
                    break;

                case "result":
                    value = rawDataMap.get(key);
                    result = TextUtils.isEmpty(value) ? "{}" : value;
                    break;

                case "memo":
                    memo = rawDataMap.get(key);
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // result goes in unquoted as raw JSON, while memo and resultStatus are quoted. For
        // example, a map holding only memo "m" yields {"memo":"m","result":{},"resultStatus":""}.
        return String.format("{\"memo\":\"%s\",\"result\":%s,\"resultStatus\":\"%s\"}",
                memo, result, resultStatus);
    }
}

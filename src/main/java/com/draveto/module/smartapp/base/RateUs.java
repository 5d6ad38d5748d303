/*
 * Decides when to ask the user for a rating, using a list of conditions read from the remote
 * "rate_config" parameter or else from the bundled rate_config.json asset. Each condition belongs
 * to a position string and keeps its own trigger count and first-trigger time in the rate_pref
 * preferences, keyed by that position. The static trigger() builds a fresh RateUs on every call,
 * raises the count for the named position and answers whether to prompt now. setRated() makes
 * trigger() return false from then on, and reset() wipes that flag together with every counter.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.utils.FileUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateUs {
    public static final String PREF_NAME = "rate_pref";
    public static final String PREF_KEY_RATED = "pref_key_rated";
    public static final String RATE_CONFIG_FILE_NAME = "rate_config.json";

    /**
     * Holds only the enabled conditions, in config order. It stays empty when no config is found
     * or when parsing fails on the first entry.
     */
    public ArrayList<RateCondition> rateConditionList = new ArrayList<>();

    /**
     * Any parse error is swallowed, so conditions parsed before a bad entry stay in the list and
     * the entries after it are lost.
     */
    public RateUs(Context context) {
        try {
            String rateConfig = getRateConfig(context);
            parseConfig(rateConfig);
        } catch (Exception ignore) {
        }
    }

    /**
     * A present remote parameter wins even if it is empty or has no condition list. The asset is
     * read only when the parameter is absent, and null comes back when neither exists.
     */
    private String getRateConfig(Context context) {
        if (RemoteConfig.hasParam(context, "rate_config")) {
            return RemoteConfig.getConfigParams(context, "rate_config");
        } else {
            if (FileUtils.isAssetExists(context, RATE_CONFIG_FILE_NAME)) {
                return FileUtils.readAssetsTextFile(context, RATE_CONFIG_FILE_NAME);
            }
        }
        return null;
    }

    private void parseConfig(String config) throws JSONException {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        JSONObject rootObj = new JSONObject(config);
        parseTrigger(rootObj);
    }

    private void parseTrigger(JSONObject rootObj) throws JSONException {
        if (!rootObj.has("rate_condition_list")) {
            return;
        }
        JSONArray ruleArray = rootObj.getJSONArray("rate_condition_list");
        for (int i = 0; i < ruleArray.length(); i++) {
            JSONObject ruleObj = ruleArray.getJSONObject(i);
            RateCondition rule = new RateCondition();
            // Every field is read before the enable check, so a missing position, count, interval
            // or final flag throws even for a disabled entry and stops the parsing of the rest.
            rule.position = ruleObj.getString("position");
            rule.count = ruleObj.getInt("count");
            rule.interval = ruleObj.getLong("interval");
            rule.isFinalCondition = ruleObj.getBoolean("is_final_condition");

            // 如果没有指定生效，或者指定生效
            if (!ruleObj.has("enable") || ruleObj.getBoolean("enable")) {
                rateConditionList.add(rule);
            }
        }
    }

    /**
     * Returns the first condition whose position is exactly equal, or null. A later duplicate
     * position is never found here, but isAllConditionSatisfied still checks it.
     */
    public RateCondition getTrigger(String position) {
        for (int i = 0; i < rateConditionList.size(); i++) {
            RateCondition rule = rateConditionList.get(i);
            if (rule.position.equals(position)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Every enabled condition must pass, not only the one being triggered. An empty list yields
     * true.
     */
    public boolean isAllConditionSatisfied(Context context) {
        for (int i = 0; i < rateConditionList.size(); i++) {
            RateCondition rule = rateConditionList.get(i);
            if (!rule.isSatisfied(context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when the position's condition is marked final and, after this call has
     * raised its count, all conditions pass. Example with intervals of 0: A has count 2 and B has
     * count 1 and is final. Triggering B once after A has been triggered twice gives true, while
     * triggering A never gives true.
     */
    public static boolean trigger(Context context, String position) {
        if (isRated(context)) {
            return false;
        }

        RateUs rateUs = new RateUs(context);
        RateCondition rule = rateUs.getTrigger(position);
        if (rule == null) {
            return false;
        }

        // Counting happens before the check, and apply() updates the in-memory preferences at
        // once, so isSatisfied below already sees the new count.
        rule.trigger(context);

        return rule.isFinalCondition && rateUs.isAllConditionSatisfied(context);
    }

    public static void setRated(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_RATED, true);
        editor.apply();
    }

    public static boolean isRated(Context context) {
        Context appCtx = context.getApplicationContext();
        SharedPreferences pref = appCtx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getBoolean(PREF_KEY_RATED, false);
    }

    /**
     * Clears the whole rate_pref file: the rated flag plus every position's count and
     * first-trigger time, so all conditions start over from zero.
     */
    public static void reset(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    public static class RateCondition {
        public String position;
        public int count;                  // 触发次数达到 count 后才满足
        public long interval;              // 距首次触发的时间间隔，单位为分钟(min)
        public boolean isFinalCondition;   // 当其生效，并且其他rule都满足的情况下，触发一次评价

        /**
         * When no first-trigger time is stored, the current time is used instead, so the interval
         * part passes only for an interval of zero or less. Example: with count 3 and interval 60,
         * a third trigger made 90 minutes after the first gives 5,400,000 ms elapsed against
         * 3,600,000 ms needed, so it passes.
         */
        public boolean isSatisfied(Context context) {
            Context appCtx = context.getApplicationContext();
            SharedPreferences pref = appCtx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            int count = pref.getInt(getTriggerCountPrefKey(), 0);
            if (count < this.count) {
                return false;
            }

            long now = new Date().getTime();
            long triggerTime = pref.getLong(getFirstTriggerTimePrefKey(), now);
            // interval is a long, so the conversion to milliseconds is done in long arithmetic.
            return now - triggerTime >= interval * 60 * 1000;
        }

        public void trigger(Context context) {
            Context appCtx = context.getApplicationContext();
            SharedPreferences pref = appCtx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            // The first-trigger time is written only once per position, so the interval counts
            // from the earliest trigger since the last reset.
            if (!pref.contains(getFirstTriggerTimePrefKey())) {
                editor.putLong(getFirstTriggerTimePrefKey(), new Date().getTime());
            }

            int count = pref.getInt(getTriggerCountPrefKey(), 0);
            editor.putInt(getTriggerCountPrefKey(), count + 1);

            editor.apply();
        }

        /**
         * Keys embed the position, so two conditions with the same position share one counter and
         * one start time.
         */
        private String getFirstTriggerTimePrefKey() {
            return String.format("first_trigger_time_%s", position);
        }

        private String getTriggerCountPrefKey() {
            return String.format("trigger_count_%s", position);
        }
    }
}

/*
 * Fetches name-value parameters with OkHttp, adding the channel and version code to the URL. On a
 * 200 reply it replaces the stored set in a private SharedPreferences file, with each value as
 * text. The listener gets the status, or -1, on the activity's UI thread. The static readers read
 * the same file from any context, so they see the last committed set, or nothing before the first
 * success.
 */
package com.draveto.module.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the channel's parameters (a JSON object of name -> value) and keeps the last good set in
 * SharedPreferences, each value as text.
 */
public class RemoteConfig {
    private static final String PREF_NAME = "remote_config";
    /**
     * Shared by all instances, so one connection pool serves every update.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private final Activity mActivity;

    public interface UpdateListener {
        /**
         * The HTTP status, or -1 when the request failed or the answer was not a JSON object.
         */
        void onUpdated(int statusCode);
    }

    public RemoteConfig(Activity activity) {
        mActivity = activity;
    }

    public void update(String url, String channel, int versionCode, final UpdateListener listener) {
        // HttpUrl.get throws on a malformed url, before any request goes out.
        HttpUrl httpUrl = HttpUrl.get(url).newBuilder()
                .addQueryParameter("channel", channel)
                .addQueryParameter("version_code", String.valueOf(versionCode))
                .build();
        final Context appContext = mActivity.getApplicationContext();
        sClient.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report(listener, -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                try {
                    if (code == 200) {
                        JSONObject params = new JSONObject(response.body().string());
                        // clear() drops every old key at commit, so a name missing from the new
                        // reply disappears; a failure before commit leaves the old set as it was.
                        SharedPreferences.Editor editor = getPref(appContext).edit().clear();
                        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                            String name = it.next();
                            editor.putString(name, String.valueOf(params.get(name)));
                        }
                        // commit writes synchronously on OkHttp's thread, so storage is finished
                        // before the listener hears 200.
                        editor.commit();
                    }
                } catch (Exception e) {
                    // A body that is not a JSON object turns even a 200 into -1.
                    code = -1;
                } finally {
                    response.close();
                }
                report(listener, code);
            }
        });
    }

    private void report(UpdateListener listener, int code) {
        mActivity.runOnUiThread(() -> listener.onUpdated(code));
    }

    private static SharedPreferences getPref(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasParam(Context context, String name) {
        return getPref(context).contains(name);
    }

    public static String getConfigParams(Context context, String name) {
        return getPref(context).getString(name, null);
    }
}

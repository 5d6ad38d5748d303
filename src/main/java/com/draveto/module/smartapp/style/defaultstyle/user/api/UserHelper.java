/*
 * Wraps the user-center HTTP API for app screens. Each public method builds a Retrofit service,
 * sends one form-encoded POST that includes the app's package name, and reports back through a
 * single-method listener as (true, body) or (false, null). Session cookies persist between calls
 * because the client's cookie jar reads and writes them through UserInfo, so each request carries
 * the cookies stored from an earlier response. After the listener has run, server rejections go to
 * handleError and transport failures go to handleFailure, and both show dialogs on the passed
 * Activity. Login, logout, account deletion and the user-info query also update UserInfo and ad
 * state before notifying the listener.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.RomUtils;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipItem;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterStartFragment;
import com.draveto.module.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stateless collection of static request helpers. Nothing is held between calls except what
 * UserInfo stores, so methods can be called in any order from any screen that has an Activity.
 */
public class UserHelper {
    /**
     * Builds a fresh OkHttpClient and Retrofit instance on every request, so no connection or
     * service object is reused. The cookie jar captures the context only to reach UserInfo
     * storage, and the base URL is read from AppConfig each time.
     */
    private static UserService getUserService(final Context context) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                        // The whole cookie list from the response is serialized to JSON and
                        // replaces the stored value rather than being merged with it, so the
                        // stored cookies are always those of the latest response that delivered
                        // any.
                        UserInfo.setCookie(context, new Gson().toJson(list));
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Starts as an empty list, so no cookies are sent when nothing was stored
                        // or the stored string is empty. The url argument is never consulted, so
                        // the same list is offered to every request this client makes.
                        List<Cookie> list = new ArrayList<>();
                        String cookieJson = UserInfo.getCookie(context);
                        if (!TextUtils.isEmpty(cookieJson)) {
                            // The anonymous TypeToken keeps the generic element type, so Gson
                            // rebuilds a list of Cookie objects instead of generic maps.
                            list = new Gson().fromJson(cookieJson, new TypeToken<ArrayList<Cookie>>() {
                            }.getType());
                        }
                        return list;
                    }
                })
                .build();

        // GsonConverterFactory maps each JSON reply onto the result class that the UserService
        // method declares, for example PreCheckResult for pre_check.
        final Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks touch views: deliver them on the main thread on any VM, not only on Dalvik
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .baseUrl(AppConfig.getAppConfig().userCenterUrl)
                .build();

        return retrofit.create(UserService.class);
    }

    /**
     * Shown whenever no usable reply arrived. The OK button only opens the system Wi-Fi settings
     * and does not retry, so the request has to be started again by the caller.
     */
    private static void handleFailure(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.smartapp_default_style_network_error_connect_failed)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                .create()
                .show();
    }

    /**
     * A null result, as passed when the HTTP response had no body, falls back to the
     * connection-failure dialog. Otherwise the server's desc text is shown, with a login button
     * only when status_code equals STATUS_CODE_LOGIN_REQUIRED.
     */
    private static void handleError(final Activity activity, BaseResult result) {
        if (result == null) {
            handleFailure(activity);
        } else {
            if (result.status_code == Constant.STATUS_CODE_LOGIN_REQUIRED) {
                new AlertDialog.Builder(activity)
                        .setMessage(result.desc)
                        .setPositiveButton(R.string.smartapp_default_style_user_center_login_btn_login, (dialog, which) -> {
                            // The local login flag is cleared before the login screen opens, so
                            // the app stops treating the rejected session as signed in even if the
                            // user backs out.
                            UserInfo.setLogin(activity.getApplicationContext(), false);

                            // The extras are keyed by plain string literals, so they must stay in
                            // step with whatever reads them in SmartFragmentActivity.
                            Intent intent = new Intent(activity, SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name", UserCenterStartFragment.class.getName());
                            intent.putExtra("extra_mode", UserCenterStartFragment.MODE_FINISH_SELF);
                            activity.startActivity(intent);
                        })
                        .create()
                        .show();
            } else {
                // Any other server error shows desc with an OK button whose handler is empty, so
                // tapping it only dismisses the dialog.
                new AlertDialog.Builder(activity)
                        .setMessage(result.desc)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .create()
                        .show();
            }

        }
    }

    /**
     * In every failure path success is false and result is null, so result is non-null exactly
     * when success is true.
     */
    public interface PreCheckListener {
        void onTaskDone(boolean success, PreCheckResult result);
    }

    /**
     * Every request method below follows this shape. An exception thrown before enqueue, such as
     * from building the service, reports false with no dialog. Outcomes after enqueue report to
     * the listener first and then may show a dialog.
     */
    public static void preCheck(final Activity activity, final String phoneNum, final PreCheckListener listener) {
        try {
            UserService userService = getUserService(activity.getApplicationContext());
            Call<PreCheckResult> call = userService.pre_check(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum);
            // enqueue returns at once; the outcome arrives later through this callback, so the
            // caller's Activity may already be finishing when the dialogs try to show.
            call.enqueue(new Callback<PreCheckResult>() {
                @Override
                public void onResponse(Call<PreCheckResult> call, Response<PreCheckResult> response) {
                    // A reply counts as success only when a body exists and its isSuccessful()
                    // holds. A missing body and a server-side rejection both take the error path.
                    PreCheckResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        if (listener != null) {
                            // The listener is told before handleError runs, so UI state such as
                            // progress indicators can be reset before the dialog appears.
                            listener.onTaskDone(false, null);
                        }
                        handleError(activity, body);
                    } else {
                        if (listener != null) {
                            // response.body() is the same object already held in body, which
                            // isSuccessful() has checked.
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<PreCheckResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    // Retrofit also routes bodies the Gson converter cannot parse to onFailure, so
                    // those appear to the user as a connection problem too.
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            // No dialog is shown on this path, only the listener learns of the failure.
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public interface GetVerifyCodeListener {
        void onTaskDone(boolean success, GetVerifyCodeResult result);
    }

    /**
     * Asks the server to send an SMS code to phoneNum. Success only mirrors the server's
     * isSuccessful flag and carries no code back in any field this class reads.
     */
    public static void getVerifyCode(final Activity activity, final String phoneNum, final GetVerifyCodeListener listener) {
        try {
            UserService userService = getUserService(activity.getApplicationContext());
            Call<GetVerifyCodeResult> call = userService.send_sms_verify_code(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum);
            call.enqueue(new Callback<GetVerifyCodeResult>() {
                @Override
                public void onResponse(Call<GetVerifyCodeResult> call, Response<GetVerifyCodeResult> response) {
                    GetVerifyCodeResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }
                        handleError(activity, body);
                    } else {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetVerifyCodeResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public interface LoginListener {
        void onTaskDone(boolean success, LoginResult result);
    }

    /**
     * The password is sent only as Utils.getMD5(password) lowercased, together with the stored
     * device id, ROM name and device model. verifyCode is passed through exactly as given.
     */
    public static void login(final Activity activity, final String phoneNum, final String password,
                             final String verifyCode, final LoginListener listener) {
        try {
            // RomUtils describes the device ROM, and its name fills the device_platform form
            // field.
            RomUtils.RomInfo romInfo = RomUtils.getRomInfo();
            UserService userService = getUserService(activity.getApplicationContext());
            Call<LoginResult> call = userService.login(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum,
                    Utils.getMD5(password).toLowerCase(),
                    UserInfo.getDeviceId(activity.getApplicationContext()),
                    romInfo.getName(),
                    DeviceUtils.getModel(),
                    verifyCode);
            // Unlike the other requests, this callback has three outcomes: logged in, verification
            // code required, or failed.
            call.enqueue(new Callback<LoginResult>() {
                @Override
                public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                    LoginResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        // When the server rejects the login but needVerifyCode() is true, the
                        // listener gets success=true with that body, no dialog is shown and login
                        // state is not touched. Callers must therefore check needVerifyCode() on
                        // the result to tell this apart from a real login.
                        if (body != null && body.needVerifyCode()) {
                            if (listener != null) {
                                listener.onTaskDone(true, response.body());
                            }
                        } else {
                            if (listener != null) {
                                listener.onTaskDone(false, null);
                            }
                            // Reached for a missing body or any rejection that does not ask for a
                            // verification code.
                            handleError(activity, body);
                        }
                    } else {
                        // The login flag is set and the body is copied into UserInfo before the
                        // listener runs, so the listener already sees the logged-in state and
                        // profile.
                        UserInfo.setLogin(activity.getApplicationContext(), true);
                        UserInfo.updateInfoFromLoginResult(activity.getApplicationContext(), body);

                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public interface ResetPasswordListener {
        void onTaskDone(boolean success, ResetPasswordResult result);
    }

    /**
     * The new password is hashed exactly as login hashes it, so the value stored by the server
     * matches what a later login sends.
     */
    public static void resetPassword(final Activity activity, final String phoneNum,
                                     final String password, final String verifyCode, final ResetPasswordListener listener) {
        try {
            UserService userService = getUserService(activity.getApplicationContext());
            Call<ResetPasswordResult> call = userService.reset_password(
                    activity.getApplicationContext().getPackageName(),
                    phoneNum,
                    Utils.getMD5(password).toLowerCase(),
                    verifyCode);
            call.enqueue(new Callback<ResetPasswordResult>() {
                @Override
                public void onResponse(Call<ResetPasswordResult> call, Response<ResetPasswordResult> response) {
                    ResetPasswordResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }
                        handleError(activity, body);
                    } else {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResetPasswordResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public interface DeleteUserListener {
        void onTaskDone(boolean success, DeleteUserResult result);
    }

    /**
     * Only package_name is posted, so any user identity reaches the server solely through the
     * cookies the client attaches.
     */
    public static void deleteUser(final Activity activity, final DeleteUserListener listener) {
        try {
            UserService userService = getUserService(activity.getApplicationContext());
            Call<DeleteUserResult> call = userService.delete(
                    activity.getApplicationContext().getPackageName());
            call.enqueue(new Callback<DeleteUserResult>() {
                @Override
                public void onResponse(Call<DeleteUserResult> call, Response<DeleteUserResult> response) {
                    DeleteUserResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }
                        handleError(activity, body);
                    } else {
                        // Local user data is wiped and ads are restored only after the server
                        // confirms. On any failure the local session stays as it was.
                        UserInfo.clearAllInfo(activity.getApplicationContext());

                        SmartAd.restoreAds(activity.getApplicationContext());

                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<DeleteUserResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public interface LogoutListener {
        void onTaskDone(boolean success, LogoutResult result);
    }

    /**
     * Performs the same confirmed-only cleanup as deleteUser: UserInfo is cleared and ads restored
     * before the listener hears of success.
     */
    public static void Logout(final Activity activity, final LogoutListener listener) {
        try {
            UserService userService = getUserService(activity.getApplicationContext());
            Call<LogoutResult> call = userService.logout(
                    activity.getApplicationContext().getPackageName());
            call.enqueue(new Callback<LogoutResult>() {
                @Override
                public void onResponse(Call<LogoutResult> call, Response<LogoutResult> response) {
                    LogoutResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }
                        handleError(activity, body);
                    } else {
                        UserInfo.clearAllInfo(activity.getApplicationContext());

                        SmartAd.restoreAds(activity.getApplicationContext());

                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<LogoutResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public interface GetAliPayDataListener {
        void onTaskDone(boolean success, GetAliPayDataResult result);
    }

    /**
     * Derives the order fields from the VipItem. For days 30, name Month and an app named Demo,
     * recharge_type is days30, recharge_name is Demo(Month) and recharge_days is 30, while price
     * goes through String.valueOf. A null item throws before enqueue and reports false with no
     * dialog.
     */
    public static void getAliPayData(final Activity activity, final VipItem item, final GetAliPayDataListener listener) {
        try {
            String recharge_type = "days" + item.days;
            String recharge_name = String.format("%s(%s)", AppUtils.getAppName(activity.getApplicationContext()), item.name);
            String recharge_days = String.valueOf(item.days);
            String recharge_price = String.valueOf(item.price);

            UserService userService = getUserService(activity.getApplicationContext());
            // All four derived strings go out as separate form fields, and the server receives the
            // display name and price exactly as the client formatted them.
            Call<GetAliPayDataResult> call = userService.app_bl_choose_recharge_type(
                    activity.getApplicationContext().getPackageName(),
                    recharge_type,
                    recharge_name,
                    recharge_days,
                    recharge_price);
            call.enqueue(new Callback<GetAliPayDataResult>() {
                @Override
                public void onResponse(Call<GetAliPayDataResult> call, Response<GetAliPayDataResult> response) {
                    GetAliPayDataResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }
                        handleError(activity, body);
                    } else {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAliPayDataResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public interface GetWeChatPayDataListener {
        void onTaskDone(boolean success, GetWeChatPayDataResult result);
    }

    /**
     * Builds the same four order fields as getAliPayData but posts them to the WeChat endpoint.
     * Keep the two derivations identical so both payment paths describe an order the same way.
     */
    public static void getWeChatPayData(final Activity activity, final VipItem item, final GetWeChatPayDataListener listener) {
        try {
            String recharge_type = "days" + item.days;
            String recharge_name = String.format("%s(%s)", AppUtils.getAppName(activity.getApplicationContext()), item.name);
            String recharge_days = String.valueOf(item.days);
            String recharge_price = String.valueOf(item.price);

            UserService userService = getUserService(activity.getApplicationContext());
            Call<GetWeChatPayDataResult> call = userService.app_bl_wechat_choose_recharge_type(
                    activity.getApplicationContext().getPackageName(),
                    recharge_type,
                    recharge_name,
                    recharge_days,
                    recharge_price);
            call.enqueue(new Callback<GetWeChatPayDataResult>() {
                @Override
                public void onResponse(Call<GetWeChatPayDataResult> call, Response<GetWeChatPayDataResult> response) {
                    GetWeChatPayDataResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }
                        handleError(activity, body);
                    } else {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetWeChatPayDataResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public interface AlipaySyncNotifyListener {
        void onTaskDone(boolean success, AlipaySyncNotifyResult result);
    }

    /**
     * Posts alipay_result unchanged to the server. Success here only reflects the server's reply,
     * not any local check of the string.
     */
    public static void alipaySyncNotify(final Activity activity, final String alipay_result, final AlipaySyncNotifyListener listener) {
        try {
            UserService userService = getUserService(activity.getApplicationContext());
            Call<AlipaySyncNotifyResult> call = userService.alipay_sync_notify(
                    activity.getApplicationContext().getPackageName(),
                    alipay_result);
            call.enqueue(new Callback<AlipaySyncNotifyResult>() {
                @Override
                public void onResponse(Call<AlipaySyncNotifyResult> call, Response<AlipaySyncNotifyResult> response) {
                    AlipaySyncNotifyResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }
                        handleError(activity, body);
                    } else {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<AlipaySyncNotifyResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public interface QueryUserInfoListener {
        void onTaskDone(boolean success, QueryUserInfoResult result);
    }

    /**
     * Refreshes the stored user and payment status and applies the VIP ad rule.
     */
    public static void queryUserInfo(final Activity activity, final QueryUserInfoListener listener) {
        try {
            UserService userService = getUserService(activity.getApplicationContext());
            Call<QueryUserInfoResult> call = userService.query_user_bl_pay_info(
                    activity.getApplicationContext().getPackageName());
            call.enqueue(new Callback<QueryUserInfoResult>() {
                @Override
                public void onResponse(Call<QueryUserInfoResult> call, Response<QueryUserInfoResult> response) {
                    QueryUserInfoResult body = response.body();
                    if (body == null || !body.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }
                        handleError(activity, body);
                    } else {
                        // UserInfo is updated first so that isVip reads the fresh status. Ads are
                        // removed only for a VIP while ads are enabled, and this path never
                        // restores ads for a non-VIP user.
                        UserInfo.updateInfoFromQueryUserInfoResult(activity.getApplicationContext(), body);

                        if (UserInfo.isVip(activity.getApplicationContext())) {
                            if (SmartAd.isAdsEnable()) {
                                SmartAd.removeAds(activity.getApplicationContext());
                            }
                        }

                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<QueryUserInfoResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    handleFailure(activity);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }
}

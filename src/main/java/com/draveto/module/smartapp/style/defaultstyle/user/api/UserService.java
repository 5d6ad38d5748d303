/*
 * Declares the user-center endpoints as Retrofit form POSTs relative to the base URL that
 * UserHelper configures. Each method names the result class Gson fills from the JSON reply. Every
 * endpoint takes package_name, and UserHelper always passes the app's own package name.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {
    @FormUrlEncoded
    @POST("api/user/pre_check/")
    Call<PreCheckResult> pre_check(@Field("package_name") String package_name,
                                   @Field("phone_num") String phone_num);

    @FormUrlEncoded
    @POST("api/user/send_sms_verify_code/")
    Call<GetVerifyCodeResult> send_sms_verify_code(@Field("package_name") String package_name,
                                                   @Field("phone_num") String phone_num);

    /**
     * password arrives already hashed by UserHelper. The device fields come from UserInfo and the
     * utility library, not from user input.
     */
    @FormUrlEncoded
    @POST("api/user/login/")
    Call<LoginResult> login(@Field("package_name") String package_name,
                            @Field("phone_num") String phone_num,
                            @Field("password") String password,
                            @Field("device_uuid") String device_uuid,
                            @Field("device_platform") String device_platform,
                            @Field("device_model") String device_model,
                            @Field("verify_code") String verify_code);

    @FormUrlEncoded
    @POST("api/user/reset_password/")
    Call<ResetPasswordResult> reset_password(@Field("package_name") String package_name,
                                             @Field("phone_num") String phone_num,
                                             @Field("password") String password,
                                             @Field("verify_code") String verify_code);

    /**
     * Posts only package_name. Any user identity travels in the cookies attached by UserHelper's
     * client.
     */
    @FormUrlEncoded
    @POST("api/user/delete/")
    Call<DeleteUserResult> delete(@Field("package_name") String package_name);

    @FormUrlEncoded
    @POST("api/user/logout/")
    Call<LogoutResult> logout(@Field("package_name") String package_name);

    /**
     * All recharge fields are strings. UserHelper converts days and price with String.valueOf
     * before calling.
     */
    @FormUrlEncoded
    @POST("api/pay/app_bl_choose_recharge_type/")
    Call<GetAliPayDataResult> app_bl_choose_recharge_type(
            @Field("package_name") String package_name,
            @Field("recharge_type") String recharge_type,
            @Field("recharge_name") String recharge_name,
            @Field("recharge_days") String recharge_days,
            @Field("recharge_price") String recharge_price);

    /**
     * Takes the same form fields as the Alipay order endpoint and differs only in path and result
     * class.
     */
    @FormUrlEncoded
    @POST("api/pay/app_bl_wechat_choose_recharge_type/")
    Call<GetWeChatPayDataResult> app_bl_wechat_choose_recharge_type(
            @Field("package_name") String package_name,
            @Field("recharge_type") String recharge_type,
            @Field("recharge_name") String recharge_name,
            @Field("recharge_days") String recharge_days,
            @Field("recharge_price") String recharge_price);

    @FormUrlEncoded
    @POST("api/pay/alipay_sync_notify/")
    Call<AlipaySyncNotifyResult> alipay_sync_notify(@Field("package_name") String package_name,
                                              @Field("alipay_result") String alipay_result);

    @FormUrlEncoded
    @POST("api/user/query_user_bl_pay_info/")
    Call<QueryUserInfoResult> query_user_bl_pay_info(@Field("package_name") String package_name);
}

/*
 * Declares the Retrofit endpoints for the police account flow: login, logout, forgotten password,
 * sign-up and password change. Each method posts its arguments as form-encoded fields, named by
 * their @Field annotations, to a path relative to the Retrofit base URL. It returns a Call that
 * sends nothing until the caller executes or enqueues it. Replies are converted into LoginMaster,
 * SignUpMaster or ChangePassword, and logout, forgot password and change password all share
 * ChangePassword as their result type.
 */
package com.CL.campussecurity.Networking;

import com.CL.campussecurity.pojo.ChangePassword;
import com.CL.campussecurity.pojo.LoginMaster;
import com.CL.campussecurity.pojo.SignUpMaster;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit builds the implementation of this interface at runtime, so the Retrofit instance must
 * have a converter that can produce the pojo result types.
 */
public interface API {
    @FormUrlEncoded
    @POST("Bluelight/api/policelogin")
    Call<LoginMaster> LoginRequest(@Field("iClientId") String iClientId,
                                   @Field("vPassword") String vPassword,
                                   @Field("vEmail") String vEmail,
                                   @Field("vSource") String vSource,
                                   @Field("vAppDeviceToken") String vAppDeviceToken,
                                   @Field("vAppUniqueId") String vAppUniqueId);

    /**
     * Logout names the unique-id field vUniqueId, while login and sign-up send it as vAppUniqueId,
     * so the two values must be passed to differently named parameters.
     */
    @FormUrlEncoded
    @POST("Bluelight/api/policelogout")
    Call<ChangePassword> LogoutAPI(@Field("vEmail") String vEmail,
                                   @Field("iClientId") String iClientId,
                                   @Field("vAppDeviceToken") String vAppDeviceToken,
                                   @Field("iPoliceId") String iPoliceId,
                                   @Field("vUniqueId") String vUniqueId);

    @FormUrlEncoded
    @POST("Bluelight/api/forgotpolicepassword")
    Call<ChangePassword> ForgotPasswordApi(@Field("vEmail") String vEmail,
                                           @Field("iClientId") String iClientId);

    @FormUrlEncoded
    @POST("Bluelight/api/policesignup")
    Call<SignUpMaster> SignUpRequest(@Field("iClientId") String iClientId,
                                     @Field("vFirstName") String vFirstName,
                                     @Field("vLastName") String vLastName,
                                     @Field("vPhone") String vPhone,
                                     @Field("vPassword") String vPassword,
                                     @Field("vConfirmPassword") String vConfirmPassword,
                                     @Field("vEmail") String vEmail,
                                     @Field("vSource") String vSource,
                                     @Field("vAppDeviceToken") String vAppDeviceToken,
                                     @Field("vAppUniqueId") String vAppUniqueId,
                                     @Field("OTP") String OTP,
                                     @Field("AppOTP") String AppOTP,
                                     @Field("date") String date);

    /**
     * The old, new and confirm passwords travel as separate fields, and nothing here compares the
     * new and confirm values.
     */
    @FormUrlEncoded
    @POST("Bluelight/api/policechangepassword")
    Call<ChangePassword> ChangePassAPI(@Field("iClientId") String iClientId,
                                       @Field("vEmail") String vEmail,
                                       @Field("vOldPassword") String vOldPassword,
                                       @Field("vNewPassword") String vNewPassword,
                                       @Field("vConfirmPassword") String vConfirmPassword,
                                       @Field("vUniqueId") String vUniqueId);
}

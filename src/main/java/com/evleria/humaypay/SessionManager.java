/*
 * Stores the app's session state in one private SharedPreferences file: first-launch and login
 * flags, token, balances, role, the OTP, the user profile and the beneficiary list. The last two
 * are kept as Gson JSON. Every instance opens the same file, so values written through one are
 * seen by the others. Setters use apply(), which updates memory immediately and writes to disk in
 * the background, so a get right after a set returns the new value.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class SessionManager {

    SharedPreferences sharedPreferences;

    public SessionManager(Context context) {
        sharedPreferences = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
    }

    public void setIsFirstTimeAppLaunched(boolean isFirst) {
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putBoolean("isFirst", isFirst);
        myEdit.apply();
    }

    public boolean isFirstTimeAppLaunched() {
        // Defaults to true, so a fresh install counts as a first launch until the flag is set to
        // false.
        return sharedPreferences.getBoolean("isFirst", true);
    }

    public void setIsLogin(Boolean isLogin) {
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putBoolean("isLogin", isLogin);
        myEdit.apply();
    }

    public Boolean getIsLogin() {
        return sharedPreferences.getBoolean("isLogin", false);
    }

    public void setAppToken(String appToken) {
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("app_token", appToken);
        myEdit.apply();
    }

    public String getAppToken() {
        // Empty when no token was saved. Callers send the value as the auth header unchanged.
        return sharedPreferences.getString("app_token", "");
    }

    public void setUserLoginMobileNo(String userLoginMobileNo) {
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("userLoginMobileNo", userLoginMobileNo);
        myEdit.apply();
    }

    public String getUserLoginMobileNo() {
        return sharedPreferences.getString("userLoginMobileNo", "");
    }

    /**
     * Kept as the server's string. No numeric parsing happens here.
     */
    public void setUserWalletBalance(String userWalletBalance) {
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("userWalletBalance", userWalletBalance);
        myEdit.apply();
    }

    public String getUserWalletBalance() {
        return sharedPreferences.getString("userWalletBalance", "");
    }

    public void setUserAepsBalance(String userAepsBalance) {
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("userAepsBalance", userAepsBalance);
        myEdit.apply();
    }

    public String getUserAepsBalance() {
        return sharedPreferences.getString("userAepsBalance", "");
    }

    public void setUserData(LoginResponse.UserData userData) {
        Gson gson=new Gson();
        String strUserData=gson.toJson(userData);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("userData", strUserData);
        myEdit.apply();
    }

    /**
     * Gson parses an empty string to null, so before setUserData has run this returns null, and a
     * caller calling getId() on it would throw.
     */
    public LoginResponse.UserData getUserData() {
        Gson gson=new Gson();
        String strUserData = sharedPreferences.getString("userData", "");
        LoginResponse.UserData userData=gson.fromJson(strUserData, LoginResponse.UserData.class);
        return userData;
    }

    public void setDMTListData(ArrayList<VerifyResponse.BeneficiaryData> benData) {
        Gson gson = new Gson();
        String strBenData = gson.toJson(benData);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("benData", strBenData);
        myEdit.apply();
    }

    /**
     * Each call builds a new mutable list. Changes to it are not saved until it is passed back to
     * setDMTListData.
     */
    public ArrayList<VerifyResponse.BeneficiaryData> getDMTListData() {
        Gson gson = new Gson();
        String benDataJson = sharedPreferences.getString("benData", "");
        VerifyResponse.BeneficiaryData[] benDataArray = gson.fromJson(benDataJson, VerifyResponse.BeneficiaryData[].class);
        // Nothing stored yet parses to null
        if (benDataArray == null) {
            return new ArrayList<>();
        }
        ArrayList<VerifyResponse.BeneficiaryData> benData = new ArrayList<>(Arrays.asList(benDataArray));
        return benData;
    }

    public void setOTP(String otp) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("otp", otp);
        editor.apply();
    }

    public void clearOTP() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("otp");
        editor.apply();
    }

    public String getOTP() {
        // Defaults to null rather than "", so callers can tell "no OTP stored" apart from a stored
        // value.
        return sharedPreferences.getString("otp",null);
    }

    /**
     * Removes every key, including isFirst. After logout, isFirstTimeAppLaunched() returns true
     * again, and the splash screen routes to the welcome screen.
     */
    public void logout() {
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.clear();
        myEdit.apply();
    }

    public void setUserRole(String userRole) {
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putString("userRole", userRole);
        myEdit.apply();
    }

    public String getUserRole() {
        return sharedPreferences.getString("userRole", "");
    }
}

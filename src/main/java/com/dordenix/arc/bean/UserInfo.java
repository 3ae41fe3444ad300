/*
 * Describes a signed-in user. The fields marked @Expose come from a server reply, while the
 * Facebook uid and token, the UserType enum and the cookie are set only in code. getUserInfo
 * builds an instance from a stored Account, and getAccount turns one back into an Account, mapping
 * most fields in the opposite direction. The class is Serializable so UserInfoCache can write it
 * to a file, and clone gives a field-by-field copy.
 */
package com.dordenix.arc.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Proguard,Serializable,Cloneable{
    @Expose
    @SerializedName("display_name")
    private String mDisplayName = "";

    @Expose
    @SerializedName("email")
    private String email = "";

    @Expose
    @SerializedName("game_token")
    private String mGameToken = "";

    @Expose
    @SerializedName("game_token_expire_time")
    private long gameTokenExpireTime;

    @Expose
    @SerializedName("game_uid")
    private String mGameUid = "";

    /**
     * Raw type string from the reply. It is separate from the userType enum below, is set only
     * through setUserType(String), and is read only by toString.
     */
    @Expose
    @SerializedName("type")
    private String mUserType = "";

    /**
     * Has no initializer, so it stays null until set, unlike the other strings, which start empty.
     */
    @Expose
    @SerializedName("token")
    private String mToken;

    private String facebookUid = "";

    private String fbToken = "";

    /**
     * Defaults to ARC_User, which is also what UserType.getUserType returns for an unknown id.
     */
    private UserType userType = UserType.ARC_User;

    private String cookie = "";


    /**
     * A null account gives a UserInfo holding only the defaults. A guest account gets the fixed
     * display name Guest instead of its stored one. The expire time is parsed with Long.valueOf
     * only when the string is non-empty, so an empty string leaves it at 0. Non-numeric text
     * throws NumberFormatException.
     */
    public static UserInfo getUserInfo(Account account){
        UserInfo userInfo = new UserInfo();
        if(account!=null){
            userInfo.setFacebookUid(account.getFbUid());
            userInfo.setFacebookToken(account.getFbToken());
            if(account.getUserType() == Account.USERTYPE_GUEST){
                userInfo.setDisplayName("Guest");
            }else{
                userInfo.setDisplayName(account.getUserDisplayName());
            }
            userInfo.setEmail(account.getUserEmail());
            userInfo.setGameToken(account.getGameToken());
            // The id goes through UserType.getUserType, so an id outside -1..1 becomes ARC_User.
            userInfo.setUserType(UserType.getUserType(account.getUserType()));
            userInfo.setGameUid(account.getUserId());
            userInfo.setToken(account.getToken());
            if(!TextUtils.isEmpty(account.getGameTokenExpireTime())){
                userInfo.setGameTokenExpireTime(Long.valueOf(account.getGameTokenExpireTime()));
            }
        }
        return userInfo;
    }

    /**
     * Object.clone copies fields one by one; every field is a String, a long or an enum, so the
     * copy shares only immutable values.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Reads from the argument, not from this, so FaceBookHelper calls it as
     * userInfo.getAccount(userInfo). The email fills both the account name and the account email.
     * A null argument gives an empty Account.
     */
    public Account getAccount(UserInfo userInfo){
        Account account = new Account();
        if(userInfo!=null){
            account.setUserAccount(userInfo.getEmail());
            account.setUserEmail(userInfo.getEmail());
            account.setUserDisplayName(userInfo.getDisplayName());
            account.setUserId(userInfo.getGameUid());
            // userType must be non-null here, or getUserTypeId throws; it only becomes null if
            // setUserType(UserType) is given null.
            account.setUserType(userInfo.getUserType().getUserTypeId());
            account.setGameToken(userInfo.getGameToken());
            account.setFbToken(userInfo.getFacebookToken());
            account.setToken(userInfo.getToken());
            account.setFbUid(userInfo.getFacebookUid());

            // Only a positive time is copied, as a decimal string, so 0 means unset, matching
            // getUserInfo, which leaves 0 for an empty string. For example, 3600 is stored as
            // "3600".
            if (userInfo.getGameTokenExpireTime() > 0) {
                account.setGameTokenExpireTime(userInfo.getGameTokenExpireTime() + "");
            }
        }

        return account;
    }

    public String getCookie() {
        return cookie;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookToken() {
        return fbToken;
    }

    public String getFacebookUid() {
        return facebookUid;
    }

    public String getGameToken() {
        return mGameToken;
    }

    public long getGameTokenExpireTime() {
        return gameTokenExpireTime;
    }

    public String getGameUid() {
        return mGameUid;
    }

    public String getToken() {
        return mToken;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public void setFacebookUid(String facebookUid) {
        this.facebookUid = facebookUid;
    }

    public void setGameToken(String mGameToken) {
        this.mGameToken = mGameToken;
    }

    public void setGameTokenExpireTime(long gameTokenExpireTime) {
        this.gameTokenExpireTime = gameTokenExpireTime;
    }

    public void setGameUid(String mGameUid) {
        this.mGameUid = mGameUid;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * This overload takes a String and sets the raw mUserType, not the enum; passing a UserType
     * value picks the other overload.
     */
    public void setUserType(String mUserType) {
        this.mUserType = mUserType;
    }

    /**
     * Prints both type fields, so a mismatch between the raw string and the enum is visible here.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "mGameUid='" + mGameUid + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mGameToken='" + mGameToken + '\'' +
                ", mUserType='" + mUserType + '\'' +
                ", facebookUid='" + facebookUid + '\'' +
                ", email='" + email + '\'' +
                ", gameTokenExpireTime=" + gameTokenExpireTime +
                ", mToken='" + mToken + '\'' +
                ", userType=" + userType +
                ", fbToken='" + fbToken + '\'' +
                ", cookie='" + cookie + '\'' +
                '}';
    }
}

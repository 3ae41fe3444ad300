package com.dordenix.arc.sdk;

import android.app.Activity;
import android.content.Context;

import com.laohu.pay.GameOrder;
import com.dordenix.arc.bean.Proguard;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.business.FaceBookHelper;

/**
 * Account, login, logout and payment entry points. Results arrive later through listeners held by
 * SDKCore, not as return values, except in getLoginStatus(Context), getCurrentAccount and
 * guestUserQuickLogin. When checkToken of doLogin is true and an account is saved, that account is
 * validated instead of opening the login screen.
 */
public interface IGameCommon extends Proguard {
    /**
     * Determines game users are already logged in
     * 查询游戏用户是否已经登录
     *
     * @param context Application context 应用上下文
     * @return true if logged in or else false 如果用户登录返回true，否则返回false
     */
    boolean getLoginStatus(Context context);


    /**
     * Set the listener after click logout button
     * 设置点击登出按钮的监听事件
     *
     * @param activity The activity registered on logout listener，注册登出监听的Activity对象
     * @param listener The service do when click logout button，在点击登出按钮后要处理的服务
     */
    void setLogoutLisener(Activity activity, ArcSDK.OnArcLogoutListener listener);

    /**
     * Replace the order information of the old version
     * 替换旧版本的订单信息
     *
     * @param context Application context，应用上下文
     */
    void replacementOrder(Context context);

    /**
     * The process of payment
     * 支付的过程
     *
     * @param context             Application context，应用上下文
     * @param order               The information of a order，一个订单信息
     * @param payProcessListener  The listener of payment steps，关于支付步骤的监听
     */
    void payment(Context context, GameOrder order, ArcSDK.OnPayProcessListener payProcessListener);


    /**
     * 获取当前用户的信息
     * Obtain current user information
     *
     * @return UserInfo The information of current user 当前已登录用户的信息
     */
    UserInfo getCurrentAccount(Context context);


    /**
     * 获取用户的登录状态
     * Obtain current game user login status
     *
     * @param status   The callback for user login status 获取当前的用户登录状态的回调
     */
    void getLoginStatus(final Activity activity, final ArcSDK.OnLoginStatus status);

    /**
     * 设置用户的登陆回调
     * Set the callback function of user login
     */
    void setSwitchAccountListener(Context context, ArcSDK.OnArcLoginListener listener);

    /**
     * 设置支付过程的回调
     * Set the callback of the payment process
     */
    void setPaymentListener(ArcSDK.OnPayProcessListener payProcessListener);

    /**
     * 游客快速登录
     * Guest user quick login
     *
     * @return true if the login request was started 如果已发起登录请求返回true
     */
    boolean guestUserQuickLogin(final Activity activity, ArcSDK.OnArcLoginListener listener);

    /**
     * Do login account or authorization
     * 执行登录账号或进行权限授权
     *
     * @param onArcLoginListener The callback for login result  是返回登录结果回调
     * @param checkToken                  是否校验已保存的账号，为true且存在账号时直接校验该账号
     */
    void doLogin(final Activity activity, ArcSDK.OnArcLoginListener onArcLoginListener, boolean checkToken);

    /**
     * 启动大厅
     * Start home page
     */
    void startHome(final Context context);

    /**
     * 执行账号的退出登陆
     * Logout
     *
     * @param arcLogoutListener The callback for logout result  是返回注销结果回调
     */
    void doLogout(Activity activity, ArcSDK.OnArcLogoutListener arcLogoutListener);


    /**
     * 执行facebook的退出
     * Do Facebook logout
     */
    void doFacebookLogout(Activity activity);

    /**
     * 执行facebook的登陆
     * Do facebook login
     */
    void doFacebookLogin(final Activity activity, ArcSDK.OnArcLoginListener onArcLoginListener, FaceBookHelper faceBookHelper);


}

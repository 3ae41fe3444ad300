/*
 * Maps one row of the ORMLite "account" table, holding a user's ids, profile fields, session and
 * Facebook tokens, and login-state flags. The public column-name constants are reused by the field
 * annotations, so queries and the mapping share the same strings. The object is Serializable and
 * Cloneable, and newAccount gives a shallow copy of it. The guest flag is not stored; it is worked
 * out from userType each time isTempUser() is called.
 */
package com.dordenix.arc.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 
 * <p>
 * <b>类名：</b>Account
 * </p>
 * <p>
 * <b>类的作用描述：</b>用户类.防止混淆,不要动
 * </p>
 */
@DatabaseTable(tableName = "account")
@SuppressWarnings("serial")
public class Account implements Proguard, Serializable, Cloneable {

	/**
	 * These names are used both as the columnName of the fields below and by code that builds
	 * queries, so renaming a constant renames the database column.
	 */
	public static final String ID = "id";
	public static final String GAME_TOKEN = "userToken";
	public static final String FACEBOOK_UID = "facebookUid";
	public static final String FACEBOOK_TOKEN = "facebookToken";
	public static final String GAME_UID = "gameUid";
	public static final String USER_ACCOUNT = "userAccount";
	public static final String USER_SEX = "userSex";
	public static final String USER_DISPLAY_NAME = "displayName";
	public static final String USER_EMAIL = "userEmail";
	public static final String USER_PHONE = "userPhone";
	public static final String USER_AVATAR = "userAvatar";
	public static final String USER_TYPE = "userType";
	public static final String USER_IS_CURRENT_LOGIN_ACCOUNT = "userIsCurrentLoginAccount";
	public static final String USER_IS_LAST_LOGIN_ACCOUNT = "userIsLastLoginAccount";
	public static final String USER_GAMES = "userGames";
	public static final String USER_ACTIVESTATE = "userActiveState";

	/**
	 * 用户类型
	 */

	public static final short USERTYPE_GUEST = -1;
	/**
	 * userType starts as USERTYPE_GUEST (-1), and isTempUser() treats only that value as a guest,
	 * so an ARC (0) or Facebook (1) account is never a temp user.
	 */
	public static final short USERTYPE_ARC = 0;
	public static final short USERTYPE_FACEBOOK = 1;

	/**
	 * 0-1决定账号标识
	 */
	public static final short IS_CURRENT_LOGIN_ACCOUNT_TRUE = 1;
	/**
	 * The login flags are stored as 1 or 0, but both fields start at -1, which is neither value,
	 * so an account whose flags were never set can be told apart from one marked FALSE.
	 */
	public static final short IS_CURRENT_LOGIN_ACCOUNT_FALSE = 0;
	/**
	 * 0-1决定账号标识是否是最近的一次登陆
	 */
	public static final short IS_LAST_LOGIN_ACCOUNT_TRUE = 1;
	public static final short IS_LAST_LOGIN_ACCOUNT_FALSE = 0;

	/**
	 * ORMLite fills in the generated id on insert, so it stays 0 on a new object until that object
	 * is saved.
	 */
	@DatabaseField(generatedId = true, columnName = ID)
	private int id;

	/**
	 * 游戏用户id
	 */
	@DatabaseField(columnName = GAME_UID, index = true)
	private String userId;

	@DatabaseField(columnName = USER_ACCOUNT)
	// 用户在游戏中展示的名称
	private String userAccount;
	/**
	 * 用户性别
	 */
	@DatabaseField(columnName = USER_SEX)
	private String userSex;

	/**
	 * 用户显示的昵称(引申为用户在三方上用的昵称)
	 */
	@DatabaseField(columnName = USER_DISPLAY_NAME)
	private String userDisplayName;
	/**
	 * 用户手机
	 */
	@DatabaseField(columnName = USER_PHONE)
	private String userPhone;
	/**
	 * 邮箱
	 */
	@DatabaseField(columnName = USER_EMAIL)
	private String userEmail;

	private boolean isTempUser;// 是否是游客

	/**
	 * 用户session
	 */
	@DatabaseField(columnName = GAME_TOKEN)
	private String gameToken;

	/**
	 * 用户是否是活跃用户
	 */
	@DatabaseField(columnName = USER_ACTIVESTATE)
	private boolean userActiveState = true;

	/**
	 * 用户类型
	 */
	@DatabaseField(columnName = USER_TYPE)
	private short userType = USERTYPE_GUEST;

	/**
	 * 用户头像
	 */
	@DatabaseField(columnName = USER_AVATAR)
	private String userImageUrl;

	/**
	 * All of the user's games are kept in this one string column.
	 */
	@DatabaseField(columnName = USER_GAMES)
	private String userGames;

	/**
	 * 当前登录账号标识
	 */
	@DatabaseField(columnName = USER_IS_CURRENT_LOGIN_ACCOUNT)
	private short userIsCurrentLoginAccount = -1;

	/**
	 * 是否是最近一次登陆
	 */
	@DatabaseField(columnName = USER_IS_LAST_LOGIN_ACCOUNT)
	private short userIsLastLoginAccount = -1;

	@Override
	public String toString() {
		// Lists most fields, including the raw gameToken, fbToken and token values, and labels two
		// of them by their Java names rather than their column names.
		return "Account{" + "id=" + id + ", userId=" + userId
				+ ", userAccount='" + userAccount + '\'' + ", userSex='"
				+ userSex + '\'' + ", userDisplayName='" + userDisplayName
				+ '\'' + ", userPhone='" + userPhone + '\'' + ", userEmail='"
				+ userEmail + '\'' + ", isTempUser=" + isTempUser
				+ ", gameToken='" + gameToken + '\'' + ", userActiveState="
				+ userActiveState + ", userType=" + userType
				+ ", userImageUrl='" + userImageUrl + '\'' + ", userGames='"
				+ userGames + '\'' + ", userIsCurrentLoginAccount="
				+ userIsCurrentLoginAccount + ", userIsLastLoginAccount="
				+ userIsLastLoginAccount + ", fbToken='" + fbToken + '\''
				+ ", isOK1=" + isOK1 + ", isOK2=" + isOK2 + ", isOK3=" + isOK3
				+ ", isOK4=" + isOK4 + ", isOK5=" + isOK5
				+ ", gameTokenExpireTime='" + gameTokenExpireTime + '\''
				+ ", token='" + token + '\'' + ", extra3='" + extra3 + '\''
				+ ", extra4='" + extra4 + '\'' + ", extra5='" + extra5 + '\''
				+ '}';
	}

	/**
	 * facebook token
	 */
	@DatabaseField(columnName = FACEBOOK_TOKEN)
	private String fbToken;

	/**
	 * facebook uid
	 */
	@DatabaseField(columnName = FACEBOOK_UID)
	private String fbUid;

	/**
	 * isOK1 to isOK5 are mapped to columns but have no accessors in this class, so here they are
	 * only read by ORMLite and by toString.
	 */
	@DatabaseField(columnName = "isOK1")
	private boolean isOK1;

	@DatabaseField(columnName = "isOK2")
	private boolean isOK2;

	@DatabaseField(columnName = "isOK3")
	private boolean isOK3;

	@DatabaseField(columnName = "isOK4")
	private boolean isOK4;

	@DatabaseField(columnName = "isOK5")
	private boolean isOK5;

	/**
	 * The column name and the Java name differ here: gameTokenExpireTime is stored as "extra1" and
	 * token as "extra2", so queries must use the column names.
	 */
	@DatabaseField(columnName = "extra1")
	private String gameTokenExpireTime;

	@DatabaseField(columnName = "extra2")
	private String token;

	/**
	 * extra3 to extra5 are mapped columns with no accessors in this class.
	 */
	@DatabaseField(columnName = "extra3")
	private String extra3;

	@DatabaseField(columnName = "extra4")
	private String extra4;

	@DatabaseField(columnName = "extra5")
	private String extra5;

	/**
	 * ORMLite builds objects from rows with this no-argument constructor, so it must stay.
	 */
	public Account() {
	}

	/**
	 * Object.clone copies each field one by one, so the new object shares the same String
	 * references. Because the class implements Cloneable, the call does not throw.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 通过浅拷贝方式克隆一个用户对象
	 * 
	 * @param account
	 *            要克隆的用户对象
	 * @return 如果account为null或克隆失败则返回null
	 */
	public static Account newAccount(Account account) {
		// Returns null for a null argument. The catch can only be reached if Cloneable were
		// removed from the class, and it also yields null.
		Account copy = null;
		if (account != null) {
			try {
				copy = (Account) account.clone();
			} catch (CloneNotSupportedException e) {
				copy = null;
				e.printStackTrace();
			}
		}
		return copy;
	}

	public String getFbToken() {
		return fbToken;
	}

	public String getFbUid() {
		return fbUid;
	}

	public String getGameToken() {
		return gameToken;
	}

	public String getGameTokenExpireTime() {
		return gameTokenExpireTime;
	}

	public int getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getUserGames() {
		return userGames;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public short getUserIsCurrentLoginAccount() {
		return userIsCurrentLoginAccount;
	}

	public short getUserIsLastLoginAccount() {
		return userIsLastLoginAccount;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getUserSex() {
		return userSex;
	}

	public short getUserType() {
		return userType;
	}

	public boolean isTempUser() {

		// Has a side effect: it overwrites isTempUser from userType, so any value given to
		// setTempUser is lost on the next call. For example, with userType 1 (Facebook) it returns
		// false.
		if (userType == USERTYPE_GUEST) {
			setTempUser(true);
		} else {
			setTempUser(false);
		}
		return isTempUser;
	}

	public boolean isUserActiveState() {
		return userActiveState;
	}

	public void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}

	public void setFbUid(String fbUid) {
		this.fbUid = fbUid;
	}

	public void setGameToken(String gameToken) {
		this.gameToken = gameToken;
	}

	public void setGameTokenExpireTime(String gameTokenExpireTime) {
		this.gameTokenExpireTime = gameTokenExpireTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The value set here lasts only until the next isTempUser() call, which recomputes it from
	 * userType.
	 */
	public void setTempUser(boolean isTempUser) {
		this.isTempUser = isTempUser;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setUserActiveState(boolean userActiveState) {
		this.userActiveState = userActiveState;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserGames(String userGames) {
		this.userGames = userGames;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	/**
	 * Takes IS_CURRENT_LOGIN_ACCOUNT_TRUE or _FALSE, but any short is stored as given, with no
	 * check.
	 */
	public void setUserIsCurrentLoginAccount(short userIsCurrentLoginAccount) {
		this.userIsCurrentLoginAccount = userIsCurrentLoginAccount;
	}

	public void setUserIsLastLoginAccount(short userIsLastLoginAccount) {
		this.userIsLastLoginAccount = userIsLastLoginAccount;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	/**
	 * Changing the type also changes what isTempUser() returns next time, since that method reads
	 * only this field.
	 */
	public void setUserType(short userType) {
		this.userType = userType;
	}

}

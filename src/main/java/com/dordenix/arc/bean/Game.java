/*
 * Holds one game's details, ad image links, screenshots and video links as read from JSON by Gson,
 * with @SerializedName mapping the JSON keys. Gson uses the no-argument constructor, so most
 * string fields keep their "" default when their key is missing. The object crosses Android
 * components as a Parcelable. The private Parcel constructor and writeToParcel must handle the
 * same fields in the same order.
 */
package com.dordenix.arc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏类
 * 
 * <p>
 * <b>类名：</b>Game
 * </p>
 */
public class Game implements Parcelable{
	@Expose
	@SerializedName("id")
	private int gameId;
	/**
	 * 游戏包名.
	 * */
	@Expose
	@SerializedName("unique_key")
	private String uniqueKey = "";
	/**
	 * 游戏名称
	 * */
	@Expose
	@SerializedName("gamename")
	private String gameName = "";
	/**
	 * 游戏图标地址
	 * */
	@Expose
	@SerializedName("game_icon")
	private String gameIcon = "";
	/**
	 * 游戏描述
	 * */
	@Expose
	@SerializedName("description")
	private String gameDescription = "";
	/**
	 * 广告联系邮箱
	 * */
	@Expose
	@SerializedName("contact_email")
	private String contactEmail = "";
	/**
	 * appLink has no getter in this class; it is only carried through toString and the Parcel. The
	 * same holds for videoLink.
	 */
	@Expose
	@SerializedName("app_link")
	private String appLink = "";
	/**
	 * 竖向广告图
	 * */
	@Expose
	@SerializedName("portrait_ad_one")
	private String portraitAdOne = "";
	@Expose
	@SerializedName("portrait_ad_two")
	private String portraitAdTwo = "";
	/**
	 * 横向广告图
	 * */
	@Expose
	@SerializedName("landscape_ad_one")
	private String landscapeAdOne = "";
	@Expose
	@SerializedName("landscape_ad_two")
	private String landscapeAdTwo = "";
	/**
	 * 游戏截图.
	 * */
	@Expose
	@SerializedName("screenshots")
	private List<String> screenshots;
	/**
	 * 游戏视频地址.
	 * */
	@Expose
	@SerializedName("video_link")
	private String videoLink = "";
	/**
	 * 游戏视频地址(mp4).
	 */
	@Expose
	@SerializedName("video_link_mp4")
	private String videoLinkMp4 = "";

	/**
	 * Gson calls this constructor, which lets the "" defaults above survive when a key is missing
	 * from the JSON.
	 */
	public Game() {
		super();
	}

	public final int getGameId() {
		return gameId;
	}

	public final String getUniqueKey() {
		return uniqueKey;
	}

	public final String getGameName() {
		return gameName;
	}

	public final String getGameIcon() {
		return gameIcon;
	}

	public final String getGameDescription() {
		return gameDescription;
	}

	public final String getContactEmail() {
		return contactEmail;
	}

	public final String getPortraitAdOne() {
		return portraitAdOne;
	}

	public final String getPortraitAdTwo() {
		return portraitAdTwo;
	}

	public final String getLandscapeAdOne() {
		return landscapeAdOne;
	}

	public final String getLandscapeAdTwo() {
		return landscapeAdTwo;
	}

	/**
	 * Returns the list object itself, not a copy. It is null when the JSON had no screenshots key
	 * and the object did not come from a Parcel.
	 */
	public final List<String> getScreenshots() {
		return screenshots;
	}

	public final String getVideoLinkMp4() {
		return videoLinkMp4;
	}

	@Override
	public String toString() {
		// Some labels differ from the field names; for example, uniqueKey is printed as
		// gamePackageName and appLink as downloadUrl.
		return "Game{" +
				"gameId=" + gameId +
				", gamePackageName='" + uniqueKey + '\'' +
				", gameName='" + gameName + '\'' +
				", gameIcon='" + gameIcon + '\'' +
				", gameDescription='" + gameDescription + '\'' +
				", contactEmail='" + contactEmail + '\'' +
				", downloadUrl='" + appLink + '\'' +
				", portLowPixelAdUrl='" + portraitAdOne + '\'' +
				", portHighPixelAdUrl='" + portraitAdTwo + '\'' +
				", landLowPixelAdUrl='" + landscapeAdOne + '\'' +
				", landHighPixelAdUrl='" + landscapeAdTwo + '\'' +
				", screenshots='" + screenshots + '\'' +
				", webmVideoLink='" + videoLink + '\'' +
				", mp4VideoLink='" + videoLinkMp4 +'\'' +
				'}';
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. screenshots is set to a new
	 * ArrayList before readList fills it, so after unparcelling it is never null.
	 */
	private Game(Parcel source) {
		gameId = source.readInt();
		uniqueKey = source.readString();
		gameName = source.readString();
		gameIcon = source.readString();
		gameDescription = source.readString();
		contactEmail = source.readString();
		appLink = source.readString();
		portraitAdOne = source.readString();
		portraitAdTwo = source.readString();
		landscapeAdOne = source.readString();
		landscapeAdTwo = source.readString();
		screenshots = new ArrayList<String>();
		source.readList(screenshots, List.class.getClassLoader());
		videoLink = source.readString();
		videoLinkMp4 = source.readString();
    }

	public static final Creator<Game> CREATOR = new Creator<Game>() {
		@Override
		public Game createFromParcel(Parcel source) {
			return new Game(source);
		}

		@Override
		public Game[] newArray(int size) {
			return new Game[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the private Game(Parcel) constructor, with
	 * the list written between landscapeAdTwo and videoLink.
	 */
	@Override
	public void writeToParcel(Parcel toParcel, int flags) {
		toParcel.writeInt(gameId);
		toParcel.writeString(uniqueKey);
		toParcel.writeString(gameName);
		toParcel.writeString(gameIcon);
		toParcel.writeString(gameDescription);
		toParcel.writeString(contactEmail);
		toParcel.writeString(appLink);
		toParcel.writeString(portraitAdOne);
		toParcel.writeString(portraitAdTwo);
		toParcel.writeString(landscapeAdOne);
		toParcel.writeString(landscapeAdTwo);
		toParcel.writeList(screenshots);
		toParcel.writeString(videoLink);
		toParcel.writeString(videoLinkMp4);
	}
}

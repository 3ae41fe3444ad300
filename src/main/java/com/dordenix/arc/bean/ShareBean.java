/*
 * Carries the content of one share request: bitmaps, a preview photo, a link, an image URL, a
 * title, a description and a caption. Fields can only be set through the nested Builder. Each
 * builder method fills the fields for one kind of share and returns the builder so calls chain.
 * When two calls set the same field, the later one wins. build() copies the builder's current
 * values into a new ShareBean.
 */
package com.dordenix.arc.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 
 * <p><b>类名：</b>ShareBean</p> 
 */
public class ShareBean implements Proguard {
	private ArrayList<Bitmap> bitmaps;
	private Bitmap previewPhoto;
	private String urlLink;
	private String imageUrl;
	private String contentTitle;
	private String description;
	private String caption;
	
	
	
	public ArrayList<Bitmap> getBitmaps() {
		return bitmaps;
	}
	public String getCaption() {
		return caption;
	}
	public String getContentTitle() {
		return contentTitle;
	}
	public String getDescription() {
		return description;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public Bitmap getPreviewPhoto() {
		return previewPhoto;
	}
	
	public String getUrlLink() {
		return urlLink;
	}
	
	public static class Builder implements Proguard{
		private ArrayList<Bitmap> bitmaps;
		private Bitmap previewPhoto;
		private String urlLink;
		private String imageUrl;
		private String contentTitle;
		private String description;
		private String caption;
		/**
		 * Stores the caller's list reference, not a copy, so later changes to that list also show
		 * in every ShareBean built from this builder.
		 */
		public Builder sharePhotoBuilder(ArrayList<Bitmap> bitmapArray) {
			bitmaps = bitmapArray;
			return this;
		}
		public Builder shareVideoBuilder(String urlLink){
			this.urlLink = urlLink;
			return this;
		}
		/**
		 * Overwrites any urlLink set earlier by shareVideoBuilder or shareLinkBuilder, because all
		 * three write the same field.
		 */
		public Builder inviteFriendsBuilder(String urlLink,String imageUrl){
			this.urlLink = urlLink;
			this.imageUrl = imageUrl;
			return this;
		}
		public Builder shareLinkBuilder(String contentTitle,String urlLink,String description){
			this.contentTitle = contentTitle;
			this.urlLink = urlLink;
			this.description = description;
			return this;
		}
		public Builder gameRequestBuilder(String description){
			this.description = description;
			return this;
		}
		
		/**
		 * Each call returns a new ShareBean, so one builder can produce several beans that share
		 * the same bitmap list and preview Bitmap.
		 */
		public ShareBean build(){
			ShareBean shareBean = new ShareBean();
			shareBean.bitmaps = bitmaps;
			shareBean.previewPhoto = previewPhoto;
			shareBean.urlLink = urlLink;
			shareBean.imageUrl = imageUrl;
			shareBean.contentTitle = contentTitle;
			shareBean.caption = caption;
			shareBean.description = description;
			shareBean.caption = caption;
			return shareBean;
		}
		/**
		 * Returns nothing and cannot be chained, so call it before build() for the preview to be
		 * included.
		 */
		public void setPreviewPhoto(Bitmap bitmap) {
			previewPhoto = bitmap;
		}
		public Builder setCaption(String caption){
			this.caption = caption;
			return this;
		}
		public Builder setContentTitle(String contentTitle){
			this.contentTitle = contentTitle;
			return this;
		}
		public Builder setDescription(String description){
			this.description = description;
			return this;
		}
		public Builder setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}
	}
}

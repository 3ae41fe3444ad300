/*
 * Parcelable holder for a contact's name, phone and email, written to and read back from a Parcel
 * as three strings in that fixed order.
 */
package com.dordenix.arc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人
 * <p><b>类名：</b>ContactItem</p> 
 */
public class ContactItem implements Parcelable{
	
	private String name;
	private String phone;
	private String email;

	public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {

        // Reads the strings in the same order that writeToParcel writes them. Changing the order
        // on only one side would swap the fields.
        @Override
        public ContactItem createFromParcel(Parcel source) {
            ContactItem contactItem = new ContactItem();
            contactItem.name = source.readString();
            contactItem.phone = source.readString();
            contactItem.email = source.readString();
            return contactItem;
        }
        @Override
        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(email);
	}
	
}

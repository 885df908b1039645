/*
 * Carries an account and mail pair across a Parcel, writing both strings and reading them back in
 * the same order.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BindEmailParam implements Parcelable{

	private String account;
	private String mail;
	
	public BindEmailParam(String account,String mail) {
		this.account = account;
		this.mail = mail;
	}
	
	public BindEmailParam(Parcel source){
		// Java evaluates arguments left to right, so the first readString goes to account and the
		// second to mail, which matches the write order in writeToParcel; swapping either side
		// swaps the values.
		this(source.readString(),source.readString());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(account);
		dest.writeString(mail);
	}
	
	public static final Creator<BindEmailParam> CREATOR = new Creator<BindEmailParam>() {
        @Override  
        public BindEmailParam createFromParcel(Parcel source) {
            return new BindEmailParam(source);  
        }  
      
        @Override  
        public BindEmailParam[] newArray(int size) {  
            return new BindEmailParam[size];  
        }  
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

}

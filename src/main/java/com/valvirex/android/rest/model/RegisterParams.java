/*
 * Holds the registration fields, passes them between Android components as a Parcelable, and turns
 * them into a JSON registration request. writeToParcel flattens them into seven strings. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 * toRegisterParamsJson copies the values into a RegistrationRequest that nests a
 * RegistrationRequestUser, then serializes the result with JsonUtils.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.json.JsonUtils;

public class RegisterParams implements Parcelable {
	
	private String loginIdentifier;
	private String password;
	private String verificationCode;
	private String displayName;
	private String cellPhone;
	private String profilePicture;
	/**
	 * Defaults to an empty string, so the six-argument constructor leaves email empty rather than
	 * null.
	 */
	private String email = "";
	
	
	public RegisterParams(String loginIdentifier, String password,
			String verificationCode, String displayName, String cellPhone,
			String profilePicture) {
		super();
		this.loginIdentifier = loginIdentifier;
		this.password = password;
		this.verificationCode = verificationCode;
		this.displayName = displayName;
		this.cellPhone = cellPhone;
		this.profilePicture = profilePicture;
	}
	
	/**
	 * Stores email exactly as passed, so a null argument replaces the empty default; the Parcel
	 * constructor always goes through this constructor.
	 */
	public RegisterParams(String loginIdentifier, String password,
			String verificationCode, String displayName, String cellPhone,
			String profilePicture, String email) {
		super();
		this.loginIdentifier = loginIdentifier;
		this.password = password;
		this.verificationCode = verificationCode;
		this.displayName = displayName;
		this.cellPhone = cellPhone;
		this.profilePicture = profilePicture;
		this.email = email;
	}

	/**
	 * Reads exactly seven strings in the order writeToParcel writes them. A new field has to go
	 * into both methods at the same position, or later values shift into the wrong fields.
	 */
	public RegisterParams(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(),
				in.readString(), in.readString(), in.readString());
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginIdentifier);
		dest.writeString(password);
		dest.writeString(verificationCode);
		dest.writeString(displayName);
		dest.writeString(cellPhone);
		dest.writeString(profilePicture);
		dest.writeString(email);
		
	}

	/**
	 * Parcelable requires this static CREATOR so the platform can rebuild instances from a Parcel;
	 * newArray returns an array whose elements are all null.
	 */
	public static final Parcelable.Creator<RegisterParams> CREATOR = new Creator<RegisterParams>() {

		@Override
		public RegisterParams createFromParcel(Parcel source) {
			return new RegisterParams(source);
		}

		@Override
		public RegisterParams[] newArray(int size) {
			return new RegisterParams[size];
		}
	};

	public String getLoginIdentifier() {
		return loginIdentifier;
	}

	public void setLoginIdentifier(String loginIdentifier) {
		this.loginIdentifier = loginIdentifier;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}
	
	/**
	 * cellPhone, displayName and profilePicture go on the nested user with id 0 and debug false.
	 * The verification code, login identifier, password and email go on the outer request. Each
	 * call builds new objects and returns a fresh JSON string.
	 */
	public String toRegisterParamsJson() {
		RegistrationRequest registrationRequest = new RegistrationRequest();
		RegistrationRequestUser requestUser = new RegistrationRequestUser();
		requestUser.setCellPhone(this.getCellPhone());
		requestUser.setDebug(false);
		requestUser.setDisplayName(this.getDisplayName());
		requestUser.setId(0L);
		requestUser.setProfilePicture(this.getProfilePicture());
		
		registrationRequest.setVerificationCode(this.getVerificationCode());
		registrationRequest.setLoginIdentifier(this.getLoginIdentifier());
		registrationRequest.setPassword(this.getPassword());
		registrationRequest.setEmail(this.getEmail());
		registrationRequest.setUser(requestUser);
		
		return JsonUtils.toJson(registrationRequest);
	}

	@Override
	public String toString() {
		return "RegisterParams [loginIdentifier=" + loginIdentifier
				+ ", password=" + password + ", verificationCode="
				+ verificationCode + ", displayName=" + displayName
				+ ", cellPhone=" + cellPhone + ", profilePicture="
				+ profilePicture + ", email=" + email + "]";
	}

}

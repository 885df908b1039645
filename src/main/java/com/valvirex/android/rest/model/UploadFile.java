/*
 * A database row holding an id, nemoId, record id, status string, retry count and a list of file
 * names stored as one comma-joined column. setUploadFiles joins the list and getUploadFiles splits
 * it back, so the list is kept in ORMLite as a single string. Parceling writes the whole object
 * through Java serialization. The Status enum supplies the status strings, and the *_FIELD
 * constants name columns for queries.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;

@DatabaseTable
public class UploadFile implements Parcelable,Resource{

	private static final long serialVersionUID = -6574436906999657168L;

	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private long nemoId;

	/**
	 * New rows start with Status.UPLOAD in its string form; the column holds the getStatus() text,
	 * not the enum name.
	 */
	@DatabaseField
	private String status = Status.UPLOAD.getStatus();

	@DatabaseField
	private String recordid;

	@DatabaseField
	private String uploadFiles;

	@DatabaseField
	private int retryTimes;

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}



	public long getNemoId() {
		return nemoId;
	}

	public void setNemoId(long nemoId) {
		this.nemoId = nemoId;
	}

	
	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	/**
	 * Splits the stored string on commas: "a,b" gives [a, b], "a" gives [a], and "" gives [""].
	 * split drops trailing empty pieces, an entry that contained a comma comes back as two
	 * entries, and a null column throws NullPointerException at contains.
	 */
	public ArrayList<String> getUploadFiles() {
		ArrayList<String>  files = new ArrayList<String>();

		if(uploadFiles.contains(",")) {
			String[] ufiles = uploadFiles.split(",");
			 files = new ArrayList<String>(Arrays.asList(ufiles));

		}else {
			files.add(uploadFiles);
		}
		return files;
	}

	/**
	 * Joins entries with commas. ["a","b"] builds "a,b," and the substring trims it to "a,b". An
	 * empty list stores ""; a null list throws NullPointerException.
	 */
	public void setUploadFiles(ArrayList<String> uploadFile) {

		String files = "";

		for(String file : uploadFile) {
			files += file + ",";
		}
		uploadFiles = files.isEmpty() ? files : files.substring(0, files.length() - ",".length());
	}
	
	/**
	 * These equal the field names, which ORMLite uses as column names by default, so renaming a
	 * field means updating them.
	 */
	public static final String STATUS_FIELD = "status";

	public static final String RECORDID_FIELD = "recordid";

	public static final String NEMOID_FIELD = "nemoId";


	@SuppressWarnings("unused")
	public static final Creator<UploadFile> CREATOR = new Creator<UploadFile>() {
		
		@Override
		public UploadFile[] newArray(int size) {
			return new UploadFile[size];
		}
		
		@Override
		public UploadFile createFromParcel(Parcel source) {
			return (UploadFile) source.readSerializable();
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this); 
	}

	public enum Status {

		//waiting for upload
		UPLOAD("upload"),

		//upload failed
		UPLOAD_FAIL("upload_fail"),

		UPLOAD_SUCCED("upload_succed")
		;
		private String status;

		private Status(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}

	}
}

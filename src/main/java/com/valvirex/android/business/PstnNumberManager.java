/*
 * Creates or refreshes a device contact that holds the PSTN numbers from the stored server
 * configuration. savePSTN runs on a background pool thread. It checks that contacts can be read,
 * splits the comma-separated number string into a set, and passes the set to updateContact along
 * with a display name from string resources. updateContact either rewrites the phone rows of the
 * existing contact with that name, or creates a raw contact with a name row, one phone row per
 * number and a PNG photo from assets. The other helpers query or delete contacts through the
 * ContentResolver captured in the constructor.
 */
package com.valvirex.android.business;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.utils.CommonUtils2;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.ServerConfigResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class PstnNumberManager {

	private static final String TAG = "PstnNumber";
	private Context mContext;
	private DatabaseAccessor db;

	/**
	 * The contentResolver field must be set here, because hasReadContactPermission, hasNumber,
	 * getContactID and deleteContactByName read it instead of calling getContentResolver again.
	 */
	public PstnNumberManager(Context context){
		mContext = context;
		contentResolver = mContext.getContentResolver();
		this.db = new DatabaseAccessor();
	}

	/**
	 * Returns at once, since all provider work runs on AsyncTask's shared thread pool and not on
	 * the caller's thread. Errors inside the task are only logged and never reach the caller.
	 */
	public void savePSTN(){
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				execute();
			}
			private void execute() {
				// All work is skipped when the contacts query throws or returns no rows, as
				// decided by hasReadContactPermission.
				if(hasReadContactPermission()) {
					try {
						Set<String> newNumberSet = new HashSet<String>();
						ServerConfigResponse serverConfigResp = db.getServerConfigResp();
						if(serverConfigResp != null) {
							String serverPstnStr = serverConfigResp.getPstnOutNumbers();
							// For example, "111,222,111" becomes the set {111, 222} because the
							// HashSet drops the repeat. A value with no comma is added whole as
							// one entry.
							if (serverPstnStr.contains(",")) {
								String[] serverTestPstn = serverPstnStr.split(",");
								for (int x = 0; x < serverTestPstn.length; x++) {
									newNumberSet.add(serverTestPstn[x]);
								}
							} else {
								newNumberSet.add(serverPstnStr);
							}
						}
						// A missing server config leaves the set empty, so no contact is touched.
						if (!newNumberSet.isEmpty()) {
							String displayName = mContext.getResources().getString(R.string.contact_pstn_nemo_name);
							// The result reflects only updateContact's own return value; it does
							// not re-read the provider to confirm the rows.
							if (updateContact(displayName, newNumberSet)) {
								L.i(TAG, "update Contact pstn number succed.");
							} else {
								L.e(TAG, "update Contact pstn failed");
							}
						}
					}catch(Exception e){
						L.e(TAG, "save pstn failed: " + e);
					}
				}
			}
		});
	}

	/**
	 * Counts as granted only when a query over all contacts succeeds and returns at least one row.
	 * A thrown exception, such as one caused by a missing permission, gives false, and so does an
	 * empty address book.
	 */
	private boolean hasReadContactPermission(){
		boolean has = false;
		try{
			Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, null, null, null, null);
			if (cursor.getCount() > 0) {
				has = true;
			}
			cursor.close();

		}catch (Exception e){
			e.printStackTrace();
		}
		return has;
	}


	/**
	 * Shared by the query and delete helpers and assigned once in the constructor.
	 */
	private ContentResolver contentResolver;
	/**
	 * Matches by plain string equality on Phone.NUMBER, so "123 456" and "123456" count as
	 * different numbers.
	 */
	private boolean hasNumber(String number) {
		boolean has = false;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Phone.CONTENT_URI, new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER },
				Phone.NUMBER + "=?", new String[] { number }, "");
		}catch (Exception e){
			e.printStackTrace();
		}
		if (cursor.getCount() > 0) {
			has = true;
		}
		return has;
	}

	/**
	 * Adds a contact with a single number unless the name or number is blank. If the number
	 * already exists it also returns true without writing anything. Any exception during the
	 * inserts returns false, and rows already written stay in place.
	 */
	private boolean insert(String name, String number)
	{
		try{
		if (!(CommonUtils2.isBlank(name) || CommonUtils2.isBlank(number)))
		{
			if(hasNumber(number)==true){
				return true;
			}

			ContentValues values = new ContentValues();
			//insert empty value first
			long rawContactId = ContentUris.parseId(mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values));
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.GIVEN_NAME, name);
			mContext.getContentResolver().insert(Data.CONTENT_URI, values);

			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			// This MIME string is the phone row type, the same value as Phone.CONTENT_ITEM_TYPE.
			values.put(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			mContext.getContentResolver().insert(Data.CONTENT_URI, values);

			// The asset PNG is decoded and then re-encoded as PNG at quality 100 to produce the
			// byte array stored as the contact photo.
			InputStream inputStream  = mContext.getAssets().open("nemo_appearance_pstn.png");
			Bitmap head  = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			head.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] headByte = baos.toByteArray();

			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, "vnd.android.cursor.item/photo");
			// data15 is the column that holds the image blob in photo rows.
			values.put("data15", headByte);
			mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,values);
			return true;
		}else {
			return false;
		}
		}catch (Exception e){
		}
		return false;
	}

	/**
	 * Returns false for a blank name or an empty set. Otherwise it replaces the phone rows of the
	 * first contact whose display name matches, or creates a new contact with the name, all numbers
	 * and the photo.
	 */
	private boolean updateContact(String display_name, Set<String> numberList){
		try {
			if(!(CommonUtils2.isBlank(display_name) || numberList.size() == 0)){
				String old_name = "";
				String old_contact_id = "";
				// Contacts are scanned in cursor order, and the scan stops at the first contact
				// whose display name equals display_name. With no match, old_name ends up as the
				// last contact's name, so only the equality test below tells a match from a miss.
				Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null ,null,null);
				if(cursor != null){
					while(cursor.moveToNext()){
						old_contact_id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
						old_name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
						if(display_name.equals(old_name)){
							break;
						}
					}
					cursor.close();
				}

				if(display_name.equals(old_name)){
					L.i(TAG, "just update contact because former contact exist");
					// Phone rows belong to raw contacts, so the aggregate contact id is replaced
					// by the id of its first raw contact. If no raw contact is found, the contact
					// id is kept.
					Cursor rawCursor = mContext.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
						RawContacts.CONTACT_ID + "=?", new String[]{old_contact_id}, null);
					if(rawCursor != null){
						if(rawCursor.moveToFirst()){
							old_contact_id = rawCursor.getString(0);
						}
						rawCursor.close();
					}
					ContentValues values = new ContentValues();

					// Deleting that raw contact's phone rows before inserting makes its phone list
					// equal the new set, so numbers no longer in the set disappear. Name and photo
					// rows are left alone.
					mContext.getContentResolver().delete(ContactsContract.Data.CONTENT_URI,
						ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.Data.RAW_CONTACT_ID  + "=?", new String[]{"vnd.android.cursor.item/phone_v2", old_contact_id + ""});

					// Each number in the set becomes its own mobile-type phone row on the same raw
					// contact.
					for(String number : numberList) {
						values.clear();
						values.put(Data.RAW_CONTACT_ID, old_contact_id);
						values.put(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
						values.put(Phone.NUMBER, number);
						values.put(Phone.TYPE, Phone.TYPE_MOBILE);
						mContext.getContentResolver().insert(Data.CONTENT_URI, values);
					}
					return true;
				}else{
					//insert empty value first
					ContentValues values = new ContentValues();
					// A miss creates a fresh raw contact, as insert does, but with one phone row
					// for every number in the set.
					long rawContactId = ContentUris.parseId(mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values));

					values.clear();
					values.put(Data.RAW_CONTACT_ID, rawContactId);
					values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
					values.put(StructuredName.GIVEN_NAME, display_name);
					mContext.getContentResolver().insert(Data.CONTENT_URI, values);

					for(String number : numberList) {
						values.clear();
						values.put(Data.RAW_CONTACT_ID, rawContactId);
						values.put(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
						values.put(Phone.NUMBER, number);
						values.put(Phone.TYPE, Phone.TYPE_MOBILE);
						mContext.getContentResolver().insert(Data.CONTENT_URI, values);
					}

					InputStream inputStream  = mContext.getAssets().open("nemo_appearance_pstn.png");
					Bitmap head  = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					head.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] headByte = baos.toByteArray();

					values.put(Data.RAW_CONTACT_ID, rawContactId);
					values.put(Data.MIMETYPE, "vnd.android.cursor.item/photo");
					values.put("data15", headByte);
					mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,values);
					return true;
				}

			}else {
				return false;
			}
		}catch (Exception e){
			// Any provider or asset error is logged here and then falls through to return false.
			L.e(TAG, "update contact failed: " + e);
		}

		return false;
	}

	/**
	 * Search contact by name, and get the contact all number list
	 * @param display_name String
	 * @return Set<String>
	 */
	private Set<String> findContactByName(String display_name, Set<String> numberList) {
		// Unlike updateContact, this does not stop at the first match. Numbers from every contact
		// with that display name are merged into one set. It returns null when either query yields
		// no cursor.
		String contactId = null;
		String name = "";
		Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
		Set<String> currentNumberSet= new HashSet<String> ();

		if (cursor == null) {
			return null;
		}
		while (cursor.moveToNext()) {
			contactId = cursor.getString(cursor
				.getColumnIndex(Contacts._ID));
			name = cursor.getString(cursor
				.getColumnIndex(Contacts.DISPLAY_NAME));

			if (name.equals(display_name)) {
				Cursor cursorPhone = mContext.getContentResolver().query(
					Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
						+ "=" + contactId, null, null);
				if (cursorPhone == null) {
					return null;
				}
				String phoneNumber = null;
				while (cursorPhone.moveToNext()) {
					phoneNumber = cursorPhone
						.getString(cursorPhone
							.getColumnIndex(Phone.NUMBER));
					currentNumberSet.add(phoneNumber);
					L.e(TAG, "name is " + name + " number is " + phoneNumber);
				}
				cursorPhone.close();
			}
		}
		cursor.close();
		return currentNumberSet;
	}

	/**
	 * Returns the id of the first contact whose display name equals name, or "0" when none
	 * matches, because the loop breaks after reading one row.
	 */
	public String getContactID(String name){
		String contactIDs = "0";
		Cursor cursor = contentResolver.query(
			ContactsContract.Contacts.CONTENT_URI,
			new String[]{ContactsContract.Contacts._ID},
			ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{String.valueOf(name)},
			null);
		while (cursor.moveToNext()) {
			contactIDs = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			break;
		}
		cursor.close();
		return contactIDs;
	}

	/**
	 * Deletes every raw contact whose primary display name equals displayName, not just the first
	 * match that getContactID would return.
	 */
	public void deleteContactByName(String displayName){
		contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[]{displayName});
	}

}

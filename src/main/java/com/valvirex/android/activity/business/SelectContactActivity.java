/*
 * Lets the user build a list of call targets as tokens in a completion view, starting from
 * selections passed in the launching intent and handing both lists back under the same extra keys.
 * Each typed token is looked up through checkNumber. A match becomes an AddMoreDataModel in
 * selection. A miss that fits the email pattern goes into emailSelection. Anything else is
 * rejected with a toast. Picks returned by SelectEnterpriseContactActivity are merged by device
 * id, and the token add and remove callbacks keep selection and emailSelection in step with what
 * searchView shows.
 */
package com.valvirex.android.activity.business;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.utils.CommonUtils2;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.multiCompleteTextView.Contact;
import com.valvirex.android.business.multiCompleteTextView.ContactsCompletionView;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.db.po.EnterpriseContactType;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.utils.ToastUtil;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.RemoteUri;
import com.tokenautocomplete.TokenCompleteTextView;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.HttpException;

/**
 * Registers itself as the token listener, so every add or remove in searchView, including its own
 * removeObject and addObject calls, lands in onTokenAdded or onTokenRemoved.
 */
public class SelectContactActivity extends BaseMobileActivity
		implements TokenCompleteTextView.TokenListener<Contact> {

	private static final String TAG = "SelectContactActivity";
	/**
	 * Request code for the enterprise picker; onActivityResult merges only results that carry this
	 * code with RESULT_OK.
	 */
	public static final int SELECT_CONTACT_CODE = 100;

	/**
	 * Intent extra key for the screen title; the same value also picks the layout in onCreate.
	 */
	public static final String TILE = "title";

	ContactsCompletionView searchView;

	// 筛选结果
	ArrayList<AddMoreDataModel> selection = new ArrayList<>();
	/**
	 * Email addresses are kept apart from selection because they have no device model, and they
	 * are returned under "select_mail_contact".
	 */
	ArrayList<String> emailSelection = new ArrayList<>();

	// 联系人数据
	List<AddMoreDataModel> datas = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		ArrayList<AddMoreDataModel> selectContact = intent
				.getParcelableArrayListExtra("selected_contact_result");
		ArrayList<String> selectMail = intent
				.getStringArrayListExtra("select_mail_contact");
		String title = intent.getStringExtra(TILE);
		// Only an exact match with the live title string selects the live layout; a null or any
		// other title uses the default layout.
		if (title != null && title.equals(getString(R.string.live_select_contact_title))) {
			setContentView(R.layout.layout_select_contacts_live);
		} else {
			setContentView(R.layout.layout_select_contacts);
		}
		searchView = (ContactsCompletionView) findViewById(R.id.search_view);

		searchView.setTokenListener(this);

		searchView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
		if (title != null) {
			((TextView) findViewById(R.id.title)).setText(title);
		}
		// Preloaded contacts are marked searched so onTokenAdded returns early for them instead of
		// checking their numbers again over the network.
		if (selectContact != null) {
			selection.addAll(selectContact);
			for (AddMoreDataModel select : selectContact) {
				Contact contact = new Contact(select.getDialNumber(), true);
				contact.setName(select.getDisplayName());
				contact.setSearched(true);
				contact.setId(select.getDeviceId());
				searchView.addObject(contact);
			}
		}

		// Email tokens are flagged as mail selections, so removing one later only touches
		// emailSelection.
		if (selectMail != null) {
			emailSelection.addAll(selectMail);
			for (String mail : selectMail) {
				Contact contact = new Contact(mail, true);
				contact.setSearched(true);
				contact.setMailSelection(true);
				searchView.addObject(contact);
			}
		}

		findViewById(R.id.select_enterprise_contact).setOnClickListener((v) -> {
			startActivityForResult(
					new Intent(SelectContactActivity.this, SelectEnterpriseContactActivity.class),
					SELECT_CONTACT_CODE);
		});

		// Returns both lists under the keys onCreate reads, so the caller gets back what it passed
		// in plus every change made here.
		findViewById(R.id.complete).setOnClickListener((v) -> {
			Intent data = new Intent();
			data.putParcelableArrayListExtra("selected_contact_result", selection);
			data.putStringArrayListExtra("select_mail_contact", emailSelection);
			L.i(TAG, "selection size: " + selection.size());
			L.i(TAG, "email selection size: " + emailSelection.size());
			setResult(RESULT_OK, data);
			finish();
		});

		findViewById(R.id.back).setOnClickListener((v) -> {
			setResult(RESULT_CANCELED);
			finish();
		});

	}

	/**
	 * Uses the AIDL service to find the logged-in user's id and the enterprise contacts, then
	 * drops the user's own entry and converts the rest into datas. If getLoginUser throws, myId
	 * stays -1. If the query throws, the list stays empty.
	 */
	@Override
	protected void onViewAndServiceReady(IServiceAIDL service) {
		super.onViewAndServiceReady(service);
		long myId = -1;
		try {
			myId = getAIDLService().getLoginUser().getId();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		ArrayList<EnterpriseContact> enterpriseContacts = new ArrayList<>();
		try {
			enterpriseContacts = (ArrayList<EnterpriseContact>) service.queryEnterpriseContact();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Removes the contact whose user id equals the logged-in user's id, so the user is not
		// listed among their own contacts.
		for (int i = 0; i < enterpriseContacts.size(); i++) {
			if (enterpriseContacts.get(i).isEnterpriseContactUser()
					&& enterpriseContacts.get(i).getUser().getuId() == myId) {
				enterpriseContacts.remove(i);
			}
		}

		for (EnterpriseContact contact : enterpriseContacts) {
			datas.add(contactConvert2AddMoreDataModel(contact));
		}

	}

	@Override
	protected void onDestroy() {
		// Hides the soft keyboard while a focused view still has a window token to pass to the
		// input method manager.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SELECT_CONTACT_CODE && resultCode == RESULT_OK) {
			L.i(TAG, "on select contact ok");

			ArrayList<AddMoreDataModel> selectContact = data
					.getParcelableArrayListExtra("selected_contact_result");

			for (AddMoreDataModel contact : selectContact) {

				// Dedupes by device id only: a returned contact with id 42 is skipped if selection
				// already holds id 42, so no second token appears.
				if (this.isNotRepeat(contact, selection)) {
					selection.add(contact);
					Contact c = new Contact(contact.getDialNumber(), true);
					c.setName(contact.getDisplayName());
					c.setSearched(true);
					c.setId(contact.getDeviceId());
					searchView.addObject(c);
				}

			}

		}

	}

	@Override
	public void onTokenRemoved(Contact token) {
		L.i(TAG, "remove token " + token.getNumber());

		// onTokenAdded sets this flag before it removes a token just to redraw it. The flag is
		// cleared here and the list is left alone, so the model that onTokenAdded adds afterwards
		// is kept.
		if (token.isUsedToUpdateUi()) {
			token.setUsedToUpdateUi(false);
			return;
		}

		// Tokens set invalid before removeObject, and tokens not yet looked up, never map to a
		// list entry, so their removal changes nothing here.
		if (token.isValid() && (token.isSearched())) {

			if (token.isMailSelection()) {
				if (emailSelection.contains(token.getNumber())) {
					L.i(TAG, "remove mail selection: " + token.getNumber());
					emailSelection.remove(token.getNumber());
				}
				return;

			}

			// Scans from the end and stops at the first hit. It matches by dial number when the
			// entry has one, and otherwise by device id against the token id.
			for (int i = selection.size() - 1; i >= 0; i--) {

				if (selection.get(i).getDialNumber() != null) {
					if (selection.get(i).getDialNumber().equals(token.getNumber())) {
						L.i(TAG, "remove token from selected list at index: " + i);
						selection.remove(i);
						break;
					}

				} else {
					if (selection.get(i).getDeviceId() == token.getId()) {
						L.i(TAG, "remove token from selected list at index: " + i);
						selection.remove(i);
						break;
					}
				}
			}

		}
	}

	@Override
	public void onTokenAdded(Contact token) {

		L.i(TAG, "selection:" + JsonUtils.toJson(selection));

		// Headers and tokens already searched skip the lookup; the latter covers preloaded tokens,
		// enterprise picks and the redraw re-add below.
		if (token.isHeader()) {
			L.i(TAG, "do nothing when add a header");
			return;
		}

		if (token.isSearched()) {
			L.i(TAG, "token is searched");
			return;
		}

		L.i(TAG, "add token " + token.getNumber());
		// The callback result is moved onto the main thread before any token or list is changed.
		checkNumber(token.getNumber(), (result, deviceInfo) -> {
			Observable.just(result).observeOn(AndroidSchedulers.mainThread()).subscribe(b -> {

				// Set first so that any re-add of this token in the branches below returns early
				// from onTokenAdded.
				token.setSearched(true);

				if (!b) {

					if (checkEmail(token.getNumber())) {
						if (emailSelection.contains(token.getNumber())) {
							L.i(TAG, "email exist, remove it");
							// Marking the duplicate invalid makes onTokenRemoved skip it, so the
							// earlier entry in emailSelection survives the removal.
							token.setValid(false);
							searchView.removeObject(token);
						} else {
							L.i(TAG, "add an email selection");
							token.setMailSelection(true);
							emailSelection.add(token.getNumber());
						}
					} else {
						L.e(TAG, "this is not an available number, number = "+token.getNumber());

						// The text is neither a device nor an email. Every token with the same
						// text is marked invalid and removed, then the last one removed is added
						// back, so one invalid token stays visible next to the toast.
						Contact temp = null;
						// This local list holds the view's tokens and hides the selection field
						// within this block.
						List<Contact> selection = searchView.getObjects();
						for (Contact c : selection) {
							if(c.getNumber() != null) {
							    L.i(TAG, "contact number: "+c.getNumber()+" token number: "+token.getNumber());
							    if (c.getNumber().equals(token.getNumber())) {
								    c.setValid(false);
								    searchView.removeObject(c);
								    temp = c;
							    }
                            }
						}
						searchView.addObject(temp);
						ToastUtil.showToast(this, getString(R.string.jalrovik_select_contact_invalidnumber), 1);
					}
				} else {

					// For a Bruce device the id comes from the typed text as an int, so "12345"
					// gives 12345 and non-numeric text gives -1.
					AddMoreDataModel model = new AddMoreDataModel();
					model.copyFromCallUrlInfoData(deviceInfo);
					if (DeviceType.isBruce(deviceInfo.getType())) {
						model.setDeviceId(CommonUtils2.toIntOrDefault(token.getNumber(), -1));
					}

					// Same device-id test as isNotRepeat; a duplicate token is set invalid so its
					// removal leaves selection untouched.
					boolean isExist = false;
					for (AddMoreDataModel exist : selection) {
						if (exist.getDeviceId() == model.getDeviceId()) {
							isExist = true;
							break;
						}
					}

					if (isExist) {
						token.setValid(false);
						searchView.removeObject(token);
					} else {
						L.i(TAG, "valid toke, id: " + deviceInfo.getId());

						// The search result's id must be a decimal string here, because
						// Long.parseLong throws on anything else.
						token.setId(Long.parseLong(deviceInfo.getId()));
						token.setName(deviceInfo.getDisplayName());
						// removeObject需要约定一个标识break接下来的onTokenRemoved
						token.setUsedToUpdateUi(true);
						token.setValid(result);
						// removeObject进行删除操作时会导致自动调用你在TokenListener中编写的onTokenRemoved方法
						searchView.removeObject(token);

						// Re-adding the token shows the resolved name; onTokenAdded fires again
						// but returns early because the token is already searched.
						searchView.addObject(token);

						selection.add(model);

					}

				}

			});

		});

	}

	/**
	 * Null input gives null. A contact that is neither CONTACT_USER nor CONTACT_NEMO yields a
	 * model with only selected set. User contacts get device type 1 and a SOFT remote URI built
	 * from the user id. Nemo contacts get 2, 3, 4 or 0 by H323, Bruce, TVBox or other.
	 */
	private AddMoreDataModel contactConvert2AddMoreDataModel(EnterpriseContact
			enterpriseContact) {

		if (enterpriseContact == null) {
			return null;
		}

		AddMoreDataModel addMoreuserModel = new AddMoreDataModel();
		addMoreuserModel.setSelected(true);
		if (enterpriseContact.getType() == EnterpriseContactType.CONTACT_USER) {

			addMoreuserModel.setDeviceType(1);
			addMoreuserModel.setRemoteUrl(RemoteUri.generateUri(
					String.valueOf(enterpriseContact.getUser().getuId()),
					DeviceType.SOFT));
			addMoreuserModel.setDialNumber(enterpriseContact.getUser().getPhone());

			addMoreuserModel.setDeviceId(enterpriseContact.getUser().getuId());
			addMoreuserModel.setDisplayName(enterpriseContact.getWrappedName());
			addMoreuserModel.setPictureUrl(enterpriseContact.getUser().getPic());
			addMoreuserModel.setOriginDeviceType(DeviceType.PEOPLE.getValue());

		} else if (enterpriseContact.getType() == EnterpriseContactType.CONTACT_NEMO) {

			addMoreuserModel.setRemoteUrl(enterpriseContact.getNemo().getCallUri());

			if (DeviceType.isH323(enterpriseContact.getNemo().getType())) {
				addMoreuserModel.setDeviceType(2);
				addMoreuserModel.setOriginDeviceType(DeviceType.H323.getValue());
			} else if (DeviceType.isBruce(enterpriseContact.getNemo().getType())) {
				addMoreuserModel.setDeviceType(3);
				addMoreuserModel.setOriginDeviceType(DeviceType.BRUCE.getValue());
			} else if (DeviceType.isTVBox(enterpriseContact.getNemo().getType())) {
				addMoreuserModel.setDeviceType(4);
				addMoreuserModel.setOriginDeviceType(DeviceType.TVBOX.getValue());
			} else {
				addMoreuserModel.setDeviceType(0);
				addMoreuserModel.setOriginDeviceType(DeviceType.HARD.getValue());
			}

			addMoreuserModel.setDialNumber(enterpriseContact.getNemo().getNumber());
			// A Bruce device uses its number as device id and other types use the system id, each
			// parsed as a long with -1 when it is not numeric.
			addMoreuserModel.setDeviceId(CommonUtils2.toLongOrDefault(
					DeviceType.isBruce(enterpriseContact.getNemo().getType()) ?
							enterpriseContact.getNemo().getNumber() : enterpriseContact.getNemo().getSystemId(), -1L));
			addMoreuserModel.setDisplayName(enterpriseContact.getWrappedName());
			addMoreuserModel.setPictureUrl(enterpriseContact.getNemo().getAvatar());
		}
		return addMoreuserModel;
	}

	/**
	 * The result is true only when deviceInfo is present; every false result in checkNumber passes
	 * null.
	 */
	interface CheckNumberCallback {
		void onResult(boolean result, SearchDeviceInfo deviceInfo);
	}

	/**
	 * Runs the search query on the io scheduler and delivers the result on the main thread.
	 * Exceptions and HTTP errors both report false with null info.
	 */
	private void checkNumber(String number, CheckNumberCallback callback) {

		String url = UrlManager.getInstance().getSearchDeviceUrl(number);

		BusinessHttpObserver<Object> observer =
				new BusinessHttpObserver<Object>("checkNumber") {

					@Override
					public void onException(Throwable exception) {
						super.onException(exception);
						callback.onResult(false, null);
					}

					@Override
					public void onHttpError(
							HttpException exception, String errorMessage,
							boolean showError) {
						super.onHttpError(exception, errorMessage, showError);
						callback.onResult(false, null);
					}

					@Override
					public void onNext(Object result, boolean success) {
						super.onNext(result, success);
						// A successful body is converted to SearchDeviceInfo by a JSON round trip;
						// a result of the CONFNO type is reported as a failure.
						if (success) {
							SearchDeviceInfo info = JsonUtils
									.fromJson(JsonUtils.toJson(result), SearchDeviceInfo.class);
							// if is conferNo don't support
							if (info.getType() != DeviceType.CONFNO.getValue()) {
								callback.onResult(true, info);
								return;
							}
						}
						callback.onResult(false, null);
					}

					@Override
					public void sendMessage() {
						super.sendMessage();
					}
				};

		ContactManager.getInstance().queryUserObservable(url)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);

	}

	/**
	 * Compares device ids only, so two contacts sharing an id count as repeats even if their
	 * numbers differ.
	 */
	private boolean isNotRepeat(AddMoreDataModel select,
			List<AddMoreDataModel> exists) {
		for (AddMoreDataModel model : exists) {
			if (model.getDeviceId() == select.getDeviceId()) {
				return false;
			}
		}
		return true;
	}

	private boolean checkEmail(String email) {
		final Pattern EMAIL_ADDRESS
				= Pattern.compile(
		"^[a-zA-Z0-9_-][+.a-zA-Z0-9_-]*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");

		return EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Holds the search response after the JSON conversion in checkNumber; the id stays a string
	 * until onTokenAdded parses it.
	 */
	public class SearchDeviceInfo {
		private String id;
		private int type;
		private String displayName;
		private String deviceSN;

		public String getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getDeviceSN() {
			return deviceSN;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDeviceSN(String deviceSN) {
			this.deviceSN = deviceSN;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

}

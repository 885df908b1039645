/*
 * Shows one contact's profile with a set of actions chosen by the contact's state code and by the
 * request type in the launching intent: calling, picking which circles hold the contact, sending a
 * friend or bind request, accepting a friend request, or accepting a device invitation. onCreate
 * reads the intent extras, init binds views and adapters, and initListeners decides which controls
 * are visible and wires them. List data is loaded later in onViewAndServiceReady, once the service
 * is available. Actions go out through getAIDLService calls, and their results come back as
 * messages to onMessage, which hides the loading dialog and then shows a toast or leaves the
 * screen. mNemoCircleOptCount links the circle sure button to onMessage so the screen can tell
 * when every circle update has reported.
 */
package com.valvirex.android.activity.business;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.utils.imagecache.ImageLoader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.ContactDetailDeviceAdapter;
import com.valvirex.android.adapter.ContactDetailNemoCircleAdapter;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.model.ContactDetailDeviceModel;
import com.valvirex.android.model.ContactDetailNemoCircleModel;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.SlipButton;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallMode;

import app.service.IServiceAIDL;
import vulture.call.DebugPreferences;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends BaseMobileActivity {

	/**
	 * Intent extra keys. M_CONTACT must hold a serializable UserProfile, or the activity finishes
	 * at once. M_NOTIFICATION is cast to Notification and used only by the state 8 branch and the
	 * agree-invitation action.
	 */
	public static final String M_CONTACT = "m_contact";
	public static final String M_NOTIFICATION = "m_notification";
	public static final String M_REQUEST_TYPE = "m_requestType";
	public static final String M_HASNEMO = "m_hasnemo";
	/**
	 * Values for M_REQUEST_TYPE. Only REQUEST_TYPE_NEMO_OPT and REQUEST_BIND_NEMO are compared in
	 * this class; any other value, including the default -1, falls through to the call or
	 * add-friend branch.
	 */
	public static final int REQUEST_TYPE_CALL = 1;
	public static final int REQUEST_TYPE_NEMO_OPT = 2;
	public static final int REQUEST_ADD_FRIEND = 3;
	public static final int REQUEST_BIND_NEMO = 4;

	/**
	 * Contact shown on this screen. It is non-null after onCreate, and every branch and action
	 * reads its state, id or name.
	 */
	private UserProfile mContact;

	private Notification mNotification;

	private int mRequestType;
	/**
	 * Defaults to true when the extra is absent. It is only read in state 4 with
	 * REQUEST_TYPE_NEMO_OPT, where false shows a prompt instead of the circle list.
	 */
	private boolean mHasNemo;

	private TextView mUserNameText;
	private TextView mUserPhoneText;
	private Button mCallButton;
	private Button mAddToFrendsButton;
	private Button mAgreeFrendsButton;
	private Button mRequestBindNemoButton;
	private TextView mRequestBindNemoText;
	private ImageView mProfilePicture;

	private TextView mNoNemoText;
	private Button mSureButton;
	private View mNemoListLayout;
	private ListView mNemoList;
	private ContactDetailDeviceAdapter nemoListAdapter;
	/**
	 * Created once and given to the adapter in init. initListData clears and refills it, then
	 * hands it to the adapter again through setDevices.
	 */
	private List<ContactDetailDeviceModel> nemoListData = new ArrayList<ContactDetailDeviceModel>();
	/**
	 * Last non-empty device list returned by the service. It stays null until initListData loads
	 * it, and getMyNemoByDeviceID searches it.
	 */
	private List<UserDevice> myDevices;

	private View mNemoCircleListLayout;
	private ListView mNemoCircleList;
	private ContactDetailNemoCircleAdapter nemoCircleListAdapter;
	/**
	 * Circle rows for the circle adapter, refilled by initListData with a membership flag for each
	 * circle.
	 */
	private List<ContactDetailNemoCircleModel> nemocircleListData = new
			ArrayList<ContactDetailNemoCircleModel>();
	public ImageLoader imageLoader;

	/**
	 * Number of circle add or delete calls still waiting for a result. The sure button sets it,
	 * and onMessage decrements it and leaves the screen when it reaches zero.
	 */
	private int mNemoCircleOptCount;

	/**
	 * Holds whichever input dialog is open, so that its callback can dismiss it before sending the
	 * request.
	 */
	private DialogFragment inputDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
		// Every later step reads mContact, so a missing extra ends the activity before any view is
		// touched.
		mContact = (UserProfile) getIntent().getSerializableExtra(M_CONTACT);
		if(mContact==null){
			finish();
			return;
		}
		// May be null. Only the state 8 paths use it.
		mNotification = (Notification) getIntent().getSerializableExtra(M_NOTIFICATION);
		mHasNemo = getIntent().getBooleanExtra(M_HASNEMO, true);
		mRequestType = getIntent().getIntExtra(M_REQUEST_TYPE, -1);

		setTitle(mContact.getDisplayName());
		this.imageLoader = ImageLoader.getInstance();
		init();
		initListeners();

	}

	/**
	 * Branches on mContact.getState(). States other than 4, 0, 1 and 8 get no action button, but
	 * the profile picture is still loaded at the end.
	 */
	private void initListeners() {
		// State 4 also gets the delete-contact menu in onPrepareOptionsMenu.
		if (mContact.getState() == 4) {
			if (mRequestType == REQUEST_TYPE_NEMO_OPT) {
				mSureButton.setVisibility(View.VISIBLE);
				if (!mHasNemo) {
					mNoNemoText.setVisibility(View.VISIBLE);
					mSureButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							goMainActivity();
						}
					});

				} else {
					// Making this layout visible is what makes initListData load the circles
					// later.
					mNemoCircleListLayout.setVisibility(View.VISIBLE);
					mSureButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Example: two newly checked circles and one unchecked circle give a
							// count of 3, so three result messages must arrive before onMessage
							// leaves the screen.
							long[] checkedIds = nemoCircleListAdapter.getCheckedNemoIds();
							long[] uncheckedIds = nemoCircleListAdapter.getUncheckedNemoIds();
							mNemoCircleOptCount = checkedIds.length + uncheckedIds.length;
							// With nothing to change, no dialog is shown and no call is sent, so
							// no result message arrives and the screen stays open.
							if (mNemoCircleOptCount > 0) {
								popupDialog(R.string.loading);
							}
							// checked circles get the contact as member, unchecked ones lose it
							if (checkedIds.length > 0) {
								for (long id : checkedIds) {
									try {
										// A failed call hides the dialog and toasts, but the loop
										// carries on with the remaining ids.
										getAIDLService().addNemoCircleMember(id, mContact.getId(), "user", null);
									} catch (RemoteException e) {
										hideDialog();
										AlertUtil.toastText(R.string.add_members_failed);
									}
								}
							}

							if (uncheckedIds.length > 0) {
								for (long id : uncheckedIds) {
									try {
										getAIDLService().deleteNemoCircleMember(id, mContact.getId(), "user");
									} catch (RemoteException e) {
										hideDialog();
										AlertUtil.toastText(R.string.delete_members_failed);
									}
								}
							}
						}
					});
				}

			} else {
				mCallButton.setVisibility(View.VISIBLE);
				mCallButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A RemoteException while checking the network is ignored, and the call
						// goes ahead anyway.
						try {
							if (!getAIDLService().isNetworkAvailable()) {
								AlertUtil.alertNoNetwork();
								return;
							}
						} catch (RemoteException ignored) {
						}
						onCallButtonPressed();
					}
				});
			}
		} else if (mContact.getState() == 0) {
			if (mRequestType == REQUEST_BIND_NEMO) {
				mRequestBindNemoButton.setVisibility(View.VISIBLE);
				// Replaces the contact name set as the title in onCreate.
				setTitle(R.string.prompt_send_requst_bind_nemo_title);
				mRequestBindNemoText.setText(getResources().getString(R.string
						.prompt_bind_nemo_msg, mContact.getDisplayName()));
				mRequestBindNemoText.setVisibility(View.VISIBLE);
				mRequestBindNemoButton.setOnClickListener(new View
						.OnClickListener() {
					@Override
					public void onClick(View view) {
						showBindNemoDialog();
					}
				});
			} else {
				mAddToFrendsButton.setVisibility(View.VISIBLE);
				// initListData loads devices only when this layout is VISIBLE or the state is 8.
				// Hiding it here leaves the device adapter empty, so getCheckedDeviceIds runs on
				// an empty list.
				mNemoListLayout.setVisibility(View.INVISIBLE);
				mAddToFrendsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showInputDialog();
					}
				});
			}

		} else if (mContact.getState() == 1) {
			mAgreeFrendsButton.setVisibility(View.VISIBLE);
			mNemoListLayout.setVisibility(View.INVISIBLE);
			mAgreeFrendsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAgreeFriendButtonPressed();
				}
			});
		} else if (mContact.getState() == 8) {

			// These buttons are local to this branch. The switch listener below reads them, so
			// they must stay effectively final.
			Button mAgreeNemoButton = (Button) findViewById(R.id.contact_detail_agree_nemo_button);
			Button mBackButton = (Button) findViewById(R.id.contact_detail_back);
			mAgreeNemoButton.setVisibility(View.VISIBLE);

			findViewById(R.id.layout_device_detail_of_nemo_number).setVisibility(View.VISIBLE);
			TextView nemoPromptOfNemoNumber = (TextView) findViewById(R.id.nemo_prompt_of_nemo_number);
			// This branch needs M_NOTIFICATION; mNotification is used here without a null check.
			nemoPromptOfNemoNumber.setText(getString(R.string.prompt_nemo_list, mNotification.getTitle()));
			findViewById(R.id.layout_device_detail_of_nemo_number_prompt).setVisibility(View.VISIBLE);
			findViewById(R.id.view_device_detail_of_nemo_number).setVisibility(View.VISIBLE);

			TextView addToNemoCircleMsg2 = (TextView) findViewById(R.id.layout_new_invite_msg2);
			addToNemoCircleMsg2.setText(getString(R.string.new_invite_msg2, mNotification
					.getRequesteeNemoCircleName()));

			final SlipButton homeAddSwitch = (SlipButton) findViewById(R.id.add_someone_home);
			// Starts switched on, matching the agree button that is already visible. Each toggle
			// swaps the agree and back buttons so that only one of them shows.
			homeAddSwitch.setChecked(true);
			homeAddSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void onChanged(boolean checkState) {
					if (checkState) {
						mAgreeNemoButton.setVisibility(View.VISIBLE);

						mBackButton.setVisibility(View.GONE);
					} else {
						mBackButton.setVisibility(View.VISIBLE);
						mAgreeNemoButton.setVisibility(View.GONE);
					}
				}

			});

			mAgreeNemoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAgreeAddNemosButtonPressed();
				}
			});

			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});


		}

		// Only loads an image when the contact has a picture; otherwise the layout's own image
		// stays.
		if(mContact.getProfilePicture()!=null){
			imageLoader.loadWithPlaceholder(
					mContact.getProfilePicture(),
					mProfilePicture,
					R.drawable.ic_contact_user_capture_no_border);
		}


	}

	/**
	 * Device data loads when the device layout is visible or in state 8. State 8 needs myDevices
	 * so that onAgreeAddNemosButtonPressed can resolve the invited device. A null or empty result
	 * hides the layout. A RemoteException leaves the lists as they were.
	 */
	private void initListData(IServiceAIDL aidlService) {
		if (mNemoListLayout.getVisibility() == View.VISIBLE || mContact.getState() == 8) {
			try {
				List<UserDevice> devices = aidlService.getMyDevices();
				if (devices == null || devices.size() == 0) {
					mNemoListLayout.setVisibility(View.GONE);
				} else {
					myDevices = devices;
					nemoListData.clear();
					for (UserDevice device : devices) {
						// Every device row starts with its flag set to true.
						ContactDetailDeviceModel model = new ContactDetailDeviceModel(device, true);
						nemoListData.add(model);
					}
					nemoListAdapter.setDevices(nemoListData);
				}
			} catch (RemoteException ignored) {
			}
		}
		// Depends on initListeners having already set this visibility, which only happens in state
		// 4 with REQUEST_TYPE_NEMO_OPT and mHasNemo true.
		if (mNemoCircleListLayout.getVisibility() == View.VISIBLE) {
			try {
				List<NemoCircle> circles = aidlService.getMyNemoCircles();
				if (circles == null || circles.size() == 0) {
					mNemoCircleListLayout.setVisibility(View.GONE);
				} else {
					nemocircleListData.clear();
					for (NemoCircle circle : circles) {
						boolean isMember = false;
						// A circle is marked as a member if any of its users has the contact's id.
						// circle.getUsers() is iterated without a null check.
						for (UserNemoCircle userNemoCircle : circle.getUsers()) {
							if (userNemoCircle.getUser().getId() == mContact.getId()) {
								isMember = true;
								break;
							}
						}
						ContactDetailNemoCircleModel model = new ContactDetailNemoCircleModel(
								circle, isMember);
						nemocircleListData.add(model);
					}
					nemoCircleListAdapter.setCircles(nemocircleListData);
				}
			} catch (RemoteException ignored) {
			}
		}
	}

	/**
	 * Binds views and creates both adapters. It must run before initListeners, which uses these
	 * fields.
	 */
	private void init() {
		mUserNameText = (TextView) this.findViewById(R.id.contact_detail_user_name_text);
		mUserPhoneText = (TextView) this.findViewById(R.id.contact_detail_user_phone_text);
		mCallButton = (Button) this.findViewById(R.id.contact_detail_call_button);
		mSureButton = (Button) this.findViewById(R.id.contact_detail_sure_button);
		mAddToFrendsButton = (Button) this.findViewById(R.id.contact_detail_add_button);
		mRequestBindNemoButton = (Button) this.findViewById(R.id.contact_detail_request_bind_nemo_button);
		mRequestBindNemoText = (TextView) this.findViewById(R.id.requst_bind_nemo_prompt);
		mNoNemoText = (TextView) this.findViewById(R.id.no_nemo_prompt);
		mAgreeFrendsButton = (Button) this.findViewById(R.id.contact_detail_agree_button);
		mProfilePicture = (ImageView) this.findViewById(R.id.contact_capture);

		mNemoListLayout = this.findViewById(R.id.nemo_list_layout);
		TextView nemoPrompt = (TextView) this.findViewById(R.id.nemo_list_prompt);
		nemoPrompt.setText(getString(R.string.prompt_nemo_list, mContact.getDisplayName()));
		mNemoList = (ListView) this.findViewById(R.id.nemo_list);

		mNemoCircleListLayout = this.findViewById(R.id.nemocircle_list_layout);
		TextView nemoCircelPrompt = (TextView) this.findViewById(R.id.nemocircle_list_prompt);
		nemoCircelPrompt.setText(getString(R.string.prompt_nemo_list, mContact.getDisplayName
				()));
		mNemoCircleList = (ListView) this.findViewById(R.id.nemocircle_list);

		mUserNameText.setText(mContact.getDisplayName());
		String phone = mContact.getCellPhone();
		if (phone != null) {
			// Shows only the part after the first dash. For example, "1-5550100" shows "5550100".
			// A number without a dash leaves the text view unchanged.
			String[] strs = phone.split("-");
			if (strs.length >= 2 && strs[1] != null) {
				mUserPhoneText.setText(strs[1]);
			}
		} else {
			mUserPhoneText.setText("");
		}
		nemoListAdapter = new ContactDetailDeviceAdapter(this, nemoListData);
		mNemoList.setAdapter(nemoListAdapter);

		nemoCircleListAdapter = new ContactDetailNemoCircleAdapter(this, nemocircleListData);
		mNemoCircleList.setAdapter(nemoCircleListAdapter);

	}

	@Override
	protected void onViewAndServiceReady(IServiceAIDL aidlService) {
		initListData(aidlService);
	}

	/**
	 * Linear search by id. Returns null when devices have not loaded, the list is empty, or no id
	 * matches.
	 */
	private UserDevice getMyNemoByDeviceID(long deviceID) {
		if (myDevices == null || myDevices.size() == 0) {
			return null;
		} else {
			for (UserDevice device : myDevices) {
				if (device.getId() == deviceID) {
					return device;
				}
			}
			return null;
		}
	}

	/**
	 * The loading dialog goes up first. If the invited device is not among my devices, the dialog
	 * is hidden and an error toast shows. Otherwise the device's own number is sent with the
	 * notification's request type and requester id.
	 */
	private void onAgreeAddNemosButtonPressed() {
		try {
			popupDialog(R.string.loading);
			UserDevice device = getMyNemoByDeviceID(mNotification.getRequesteeNemoDeviceId());
			if (device == null) {
				hideDialog();
				AlertUtil.toastText(R.string.error_op);
				return;
			}
			String nemoNumber = device.getNemoNumber();
			getAIDLService().agreeAddNemoReq(nemoNumber, mNotification.getNemoRequestType(), mNotification
					.getRequesterId(), null);

		} catch (RemoteException e) {
			L.e("NEMO_UI", "aidl error", e);
			hideDialog();
		}
	}

	/**
	 * Sends the contact id as a string together with the checked device ids. The reply arrives in
	 * onMessage as BS_AGREE_FRIEND_RESPONSE.
	 */
	private void onAgreeFriendButtonPressed() {
		try {
			popupDialog(R.string.loading);
			getAIDLService().agreeFriendReq(String.valueOf(mContact.getId()), nemoListAdapter.getCheckedDeviceIds());
		} catch (RemoteException e) {
			L.e("NEMO_UI", "aidl error", e);
			hideDialog();
		}
	}

	/**
	 * The telephone toggle in DebugPreferences selects telephone mode; otherwise the call is audio
	 * and video. The full cell phone string is passed, including the part before the dash.
	 */
	private void onCallButtonPressed() {
		DebugPreferences debugPreferences = new DebugPreferences(ContactDetailActivity.this);
		CallMode callMode = CallMode.CallMode_AudioVideo;
		if (debugPreferences.getEnableTel()) {
			callMode = CallMode.CallMode_Tel;
		}
		new MakeCallManager(ContactDetailActivity.this).call(mContact
				.getCellPhone(), callMode);
	}

	/**
	 * The text typed in the dialog becomes the reason sent with the friend request, along with the
	 * checked device ids.
	 */
	private void showInputDialog() {
		inputDialog = NemoInputDialog.newInstance(
				getSupportFragmentManager(),
				new NemoInputDialog.InputCallback() {

					@Override
					public void onCallback(String text) {
						inputDialog.dismiss();
						requestAddFriend(mContact.getId(), text,
								nemoListAdapter.getCheckedDeviceIds(), null);
					}
				},
				null,
				R.string.prompt_apply_for_verification_title,
				R.string.prompt_apply_for_verification_content,
				InputType.TYPE_CLASS_TEXT
		);
	}

	/**
	 * Sends the same add-friend request as showInputDialog; only the dialog title and content
	 * differ.
	 */
	private void showBindNemoDialog() {
		inputDialog = NemoInputDialog.newInstance(
				getSupportFragmentManager(),
				new NemoInputDialog.InputCallback() {

					@Override
					public void onCallback(String text) {
						inputDialog.dismiss();
						requestAddFriend(mContact.getId(), text,
								nemoListAdapter.getCheckedDeviceIds(), null);
					}
				},
				null,
				R.string.prompt_apply_for_bind_nemo_title,
				R.string.prompt_apply_for_bindnemo_content,
				InputType.TYPE_CLASS_TEXT
		);
	}

	/**
	 * The loading dialog appears only after the call returns. It is hidden in onMessage on
	 * BS_ADD_FREND_RESPONSE. A RemoteException is swallowed, and no dialog or toast appears.
	 */
	private void requestAddFriend(long contactId, String reason, long[] checkedDeviceIds,
	                              NemoPrivacy privacy) {
		try {
			getAIDLService().addFriend(contactId, reason,
					checkedDeviceIds, privacy);
			popupDialog(R.string.loading);
		} catch (RemoteException ignored) {
		}
	}

	/**
	 * Runs when the add-friend response carries no object.
	 */
	private void addFriendSent() {
		AlertUtil.toastText(R.string.prompt_add_friend_request_sent);
		goMainActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only state 4 rebuilds the menu into a "more" submenu holding one delete item with id 1.
	 * Other states keep what the superclass builds.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mContact.getState() == 4) {
			menu.clear();
			SubMenu more = menu.addSubMenu(R.string.more);
			more.add(0, 1, 0, getString(R.string.delete_contact)).setIcon(R
					.drawable.action_item_delete_contact);
			MenuItem item = more.getItem();
			item.setIcon(R.drawable.action_item_more);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Asks for confirmation first. On confirm it shows the loading dialog and asks the service to
	 * remove mContact. A RemoteException hides the dialog and shows the failure toast.
	 */
	private void removeFriend(String contactName, final long contactId) {
		NemoPromptDialog.newInstance(
				getSupportFragmentManager(),
				new NemoPromptDialog.DialogCallback() {

					@Override
					public void onButtonClicked() {
						try {
							popupDialog(R.string.loading);
							getAIDLService().removeFriend(mContact.getId());
						} catch (RemoteException e) {
							hideDialog();
							AlertUtil.toastText(R.string.prompt_friend_removed_failed);
						}
					}
				},
				null,
				getString(R.string.dialog_alert_title),
				getString(R.string.prompt_sure_delete, contactName),
				R.string.action_delete,
				R.string.action_cancel
		);
	}

	/**
	 * Id 1 is the delete item added in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				removeFriend(mContact.getDisplayName(), mContact.getId());
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dispatches on msg.what. Every branch except BS_ADD_CIRCLE_MEMBER_RESULT with arg1 200 hides
	 * the loading dialog right away. For circle results, the dialog is hidden only once the
	 * counter reaches zero or on failure.
	 */
	@Override
	public void onMessage(Message msg) {
		if (Msg.Business.BS_ADD_FREND_RESPONSE == msg.what) {
			hideDialog();
			// A null obj counts as success: a toast appears and the screen moves to the main
			// activity.
			if (msg.obj == null) {
				addFriendSent();
			} else if (msg.obj instanceof RestMessage) {
				RestMessage restMessage = (RestMessage) msg.obj;
				if (restMessage != null) {
					int errorCode = restMessage.getErrorCode();
					// Each known error code gets its own toast, and any other code gets the
					// generic failure toast.
					switch (errorCode) {
						case 7003:
							Toast.makeText(this, getString(R.string.error_7003), Toast
									.LENGTH_SHORT).show();
							break;
						case 3060:
							Toast.makeText(this, "Already be friends", Toast.LENGTH_SHORT)
									.show();
							break;
						case 3061:
							Toast.makeText(this, "Invalid user id", Toast.LENGTH_SHORT)
									.show();
							break;
						default:
							Toast.makeText(this, "add friend fail", Toast.LENGTH_SHORT)
									.show();
							break;
					}
				}
			} else if (msg.obj instanceof Exception) {
				// An exception result is only logged, with no message shown.
				L.e("failure with exception, unknown.", (Exception) msg.obj);
			}
		} else if (Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE == msg.what) {
			hideDialog();
			// 200 means removed: a toast shows and the activity finishes. 400 shows the failure
			// toast. Any other arg1 only hides the dialog.
			if (msg.arg1 == 200) {
				AlertUtil.toastText(R.string.prompt_friend_removed);
				finish();
			} else if (msg.arg1 == 400) {
				AlertUtil.toastText(R.string.prompt_friend_removed_failed);
			}
		} else if (Msg.Business.BS_AGREE_FRIEND_RESPONSE == msg.what) {
			hideDialog();
			if (msg.arg1 == 200) {
				finish();
			} else if (msg.arg1 == 400) {
				// A 400 result is expected to carry a RestMessage in obj, which is cast without a
				// check.
				int code = ((RestMessage) msg.obj).getErrorCode();
				switch (code) {
					case 3061:
						Toast.makeText(this, "Invalid user id.", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2062:
						Toast.makeText(this, "No valid friend request.", Toast.LENGTH_SHORT)
								.show();
						break;
					case 7003:
						Toast.makeText(this, getString(R.string.error_7003), Toast
								.LENGTH_SHORT).show();
						break;

					default:
						Toast.makeText(this, getString(R.string.error_op), Toast
								.LENGTH_SHORT).show();
						break;
				}
			} else {
				Toast.makeText(this, "Agree error.", Toast.LENGTH_SHORT).show();
			}
		} else if (Msg.Business.BS_REMOVE_FREND_RESPONSE == msg.what) {
			hideDialog();
			if (msg.arg1 == 400) {
				AlertUtil.toastText(R.string.prompt_friend_removed_failed);
			}
		} else if (Msg.Business.BS_DELETE_CIRCLE_MEMBER_RESULT == msg.what) {
			// Every delete result counts as finished, whatever its arg1.
			mNemoCircleOptCount--;
			if (mNemoCircleOptCount <= 0) {
				hideDialog();
				AlertUtil.toastText(R.string.prompt_nemocircle_opt_done);
				goMainActivity();
			}
		} else if (Msg.Business.BS_ADD_CIRCLE_MEMBER_RESULT == msg.what) {
			// Only a 200 add result decrements the counter. Failures hide the dialog and toast but
			// leave the counter as it is, so later results can still bring it to zero and leave
			// the screen.
			if (msg.arg1 == 200) {
				mNemoCircleOptCount--;
				if (mNemoCircleOptCount <= 0) {
					hideDialog();
					AlertUtil.toastText(R.string.prompt_nemocircle_opt_done);
					goMainActivity();
				}
			} else if (msg.arg1 == 400) {
				hideDialog();
				// A 400 result is expected to carry a RestMessage in obj, which is cast without a
				// check.
				if (((RestMessage) msg.obj).getErrorCode() == 7003) {
					Toast.makeText(this, getString(R.string.error_7003), Toast
							.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.add_members_failed), Toast
							.LENGTH_SHORT).show();
				}
			} else {
				hideDialog();
				Toast.makeText(this, getString(R.string.add_members_failed), Toast
						.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Dial screen that lets the user type a number on an on-screen keypad or pick a past call, and
 * starts the call through MakeCallManager. Once the base class reports the service connected, call
 * records and a name map are fetched over the service interface, reversed, turned into search
 * models and shown. Each edit of the digits field filters that list with a T9 search. Keypad
 * buttons play a DTMF tone and feed key events into the digits field, while fade animations show
 * or hide the keypad. Service messages reach the fragment through DialMessageHandler, which
 * reloads the records after a call state change or a saved record and ignores messages while the
 * fragment is not attached.
 */
package com.valvirex.android.fragment;

import android.app.Activity;
import android.log.L;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.adapter.CallRecordAdapter;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.search.pinyin.PinyinHelper;
import com.valvirex.android.rest.model.CallRecordSearchModel;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.DigitsEditText;
import com.valvirex.android.utils.SearchHelper;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallState;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener,
        FragmentPageListener {

    private static final String TAG = "DialFragment";

    /**
     * Fade-out length in milliseconds for the keypad, twice the 150 ms fade-in used when showing
     * it.
     */
    private static final int HIDE_DURATION = 300;

    private static final int SHOW_DURATION = 150;

    /**
     * Regex form of "**", the separator dial() uses to split the typed text into a main number and
     * a secondary number.
     */
    private static final String DOUBLE_STAR_REGEX = "\\*\\*";

    /**
     * DTMF tone source. It stays null if construction fails in initViews, and onDestroyView
     * releases it and sets it to null, so playTone must check it.
     */
    private ToneGenerator toneGenerator;

    public ImageLoader imageLoader;

    private View rootView;

    /**
     * Field holding the typed number; keypad buttons type into it through sendKey, and each change
     * reruns the T9 search.
     */
    private DigitsEditText digitsEditText;

    /**
     * call record list
     */
    private ListView recordList;

    /**
     * all call records
     */
    private ArrayList<CallRecordSearchModel> callRecords;

    private CallRecordAdapter recordAdapter;

    private TableLayout dialpadTable;

    /**
     * no call record prompt
     */
    private TextView noRecordPrompt;

    /**
     * dial button
     */
    public ImageButton dialButton;

    private UserDevice userDevice;

    private CallUrlInfoRestData callUrlInfo;

    /**
     * Target keypad state. setDialpadVisible compares against it to skip repeated calls, and the
     * fade-out end listener reads it to decide whether to hide the table.
     */
    private boolean dialpadVisible = false;

    private AlphaAnimation showAnimation = null;

    private AlphaAnimation hideAnimation = null;

    /**
     * Together with lastDialTime, the row and time in milliseconds of the last history dial; a
     * second tap on the same row within 1000 ms is ignored.
     */
    private int lastDialPosition = -1;

    private long lastDialTime = -1;

    /**
     * Name map fetched in loadCallRecords and passed to the adapter with every non-empty record
     * list update; starts empty.
     */
    private Map<String, String> nameMap = new HashMap<>();

    /**
     * Routes messages to the fragment given to SafeHandler. Messages are dropped while the
     * fragment is not attached, because handleCallState shows a toast and loadCallRecords updates
     * views.
     */
    private final class DialMessageHandler extends SafeHandler {
        private DialMessageHandler(DialFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Object callerObj, Message msg) {
            dispatchMessage((DialFragment) callerObj, msg);
        }

        public void dispatchMessage(DialFragment callerObj, Message msg) {
            if (!callerObj.attached) {
                return;
            }
            switch (msg.what) {
                case Msg.Call.CA_CALL_STATE_CHANGED:
                    callerObj.handleCallState(msg);
                    // falls through: call records are reloaded after a call state change
                case Msg.Business.BS_SAVE_RECORD_RESPONSE:
                    callerObj.loadCallRecords();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.i(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        L.i(TAG, "onCreateView.");

        imageLoader = ImageLoader.getInstance();

        rootView = inflater.inflate(R.layout.fragment_dial, null);

        initViews();

        return rootView;
    }

    private void initViews() {

        // Animations are built first so they exist before any touch or click can reach
        // setDialpadVisible.
        initAnimations();

        noRecordPrompt = (TextView) rootView.findViewById(R.id.no_callrecord_prompt);

        recordList = (ListView) rootView.findViewById(R.id.select_mem_list);

        // ToneGenerator construction can throw a RuntimeException; the keypad then works silently
        // because playTone skips a null generator. Volume 70 is on ToneGenerator's 0–100 scale.
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 70);
        } catch (RuntimeException e) {
            L.e(TAG, "init ToneGenerator error", e);
        }

        callRecords = new ArrayList<>();
        // The adapter starts with no rows; data only arrives through updateRecords.
        recordAdapter = new CallRecordAdapter(getActivity(), Collections.emptyList());
        recordList.setAdapter(recordAdapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (position < 0) {
                    return;
                }
                CallRecordSearchModel record = (CallRecordSearchModel) recordAdapter.getItem(position);
                if (null != record) {
                    L.i(TAG, "[START] dial from history, number: " + record.getDailNumber());
                    // Example: tapping row 3 at t=5000 and again at t=5600 gives a 600 ms gap, so
                    // the second tap returns; a tap on row 4 at 5600 would dial.
                    if (lastDialPosition == position
                            && Math.abs(lastDialTime - System.currentTimeMillis()) < 1000) {
                        L.i(TAG, "double click, miss , number: " + record.getDailNumber());
                        return;
                    }
                    // Stores this tap as the last dial for the check above and resets the attempt
                    // counter and history flag fields before placing the call.
                    callAttempts = 0;
                    fromHistory = true;
                    lastDialPosition = position;
                    lastDialTime = System.currentTimeMillis();
                    MakeCallManager callManager = new MakeCallManager(getActivity());
                    callManager.call(record.getDailNumber());
                }
            }
        });

        // Any touch on the list fades the keypad out; returning false leaves the event to the
        // list, so scrolling and item clicks still work.
        recordList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setDialpadVisible(false);
                return false;
            }
        });

        // Digit, star, pound and delete keys go to onClick; zero, period and delete also take long
        // presses, which onLongClick handles.
        dialpadTable = (TableLayout) rootView.findViewById(R.id.dialpad);
        rootView.findViewById(R.id.one).setOnClickListener(this);
        rootView.findViewById(R.id.two).setOnClickListener(this);
        rootView.findViewById(R.id.three).setOnClickListener(this);
        rootView.findViewById(R.id.four).setOnClickListener(this);
        rootView.findViewById(R.id.five).setOnClickListener(this);
        rootView.findViewById(R.id.six).setOnClickListener(this);
        rootView.findViewById(R.id.seven).setOnClickListener(this);
        rootView.findViewById(R.id.eight).setOnClickListener(this);
        rootView.findViewById(R.id.nine).setOnClickListener(this);
        rootView.findViewById(R.id.period).setOnClickListener(this);
        rootView.findViewById(R.id.period).setOnLongClickListener(this);
        rootView.findViewById(R.id.zero).setOnClickListener(this);
        rootView.findViewById(R.id.zero).setOnLongClickListener(this);
        rootView.findViewById(R.id.pound).setOnClickListener(this);

        rootView.findViewById(R.id.deleteButton).setOnClickListener(this);
        rootView.findViewById(R.id.deleteButton).setOnLongClickListener(this);

        dialButton = (ImageButton) rootView.findViewById(R.id.dialButton);
        dialButton.setOnClickListener(this);
        rootView.findViewById(R.id.softKeyboardButton).setOnClickListener(this);
        rootView.findViewById(R.id.show_dialpad).setOnClickListener(this);

        digitsEditText = (DigitsEditText) rootView.findViewById(R.id.digits);
        digitsEditText.setOnClickListener(this);
        digitsEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Runs on every change, typed or set in code, so the setText("") in dial() also
                // redoes the search over the full record list.
                ArrayList<CallRecordSearchModel> callRecordResult = SearchHelper.t9Search(callRecords, text.toString());
                updateRecordList(callRecordResult);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
    }

    @Override
    public void onServiceConnected(IServiceAIDL service) {
        // Records need the service, so this is where the first load happens.
        super.onServiceConnected(service);
        loadCallRecords();
    }

    private void loadCallRecords() {
        // Does nothing while no service is available.
        if (getAIDLService() != null) {
            try {
                // The name map is refreshed before the records, so updateRecordList hands the
                // adapter a map that matches the new list.
                nameMap = getAIDLService().queryNemoAvatarsByNemoNumber();
                
                List<CallRecord> records = getAIDLService().getCallRecord();
                // The returned list is cast to ArrayList and reversed in place, so rows show in
                // the opposite of the service's order.
                ArrayList<CallRecord> nemoCallRecords = (ArrayList<CallRecord>) records;
                // An empty result leaves callRecords and the shown rows as they were.
                if (!nemoCallRecords.isEmpty()) {
                    Collections.reverse(nemoCallRecords);
                    callRecords = toSearchModels(nemoCallRecords);
                    updateRecordList(callRecords);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateRecordList(ArrayList<CallRecordSearchModel> callRecordResult) {
        // Null or empty input hides the list and shows the prompt without calling the adapter,
        // which keeps its earlier rows while hidden.
        if (callRecordResult == null || callRecordResult.isEmpty()) {
            recordList.setVisibility(View.INVISIBLE);
            noRecordPrompt.setVisibility(View.VISIBLE);
        } else {
            recordAdapter.updateRecords(callRecordResult, nameMap);
            recordList.setVisibility(View.VISIBLE);
            noRecordPrompt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wraps each CallRecord in a search model and parses its pinyin search units so the T9 search
     * can match names; null input gives an empty list.
     */
    private ArrayList<CallRecordSearchModel> toSearchModels(List<CallRecord> records) {
        ArrayList<CallRecordSearchModel> models = new ArrayList<>();
        if (records != null) {
            for (CallRecord record : records) {
                CallRecordSearchModel newModel = new CallRecordSearchModel(record);
                models.add(newModel);
                PinyinHelper.parseSearchUnits(newModel.getNamePinyinSearchUnits());
            }
        }
        return models;
    }

    /**
     * Returning true consumes the long press, so the matching onClick does not also fire. Zero
     * gives "+", period gives "." and delete clears the field, all without a tone.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.zero:
                digitsEditText.append("+");
                break;
            case R.id.period:
                digitsEditText.append(".");
                break;
            case R.id.deleteButton:
                digitsEditText.setText("");
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        L.i(TAG, "onResume");
        super.onResume();
        // Keeps the soft keyboard hidden when the screen resumes, since the on-screen keypad does
        // the typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        super.onDestroyView();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Each digit key plays its DTMF tone and then types through sendKey. The period button
        // types '*' with tone 10 and pound uses tone 11, matching ToneGenerator's star and pound
        // DTMF constants.
        switch (view.getId()) {
            case R.id.one: {
                playTone(1);
                sendKey(KeyEvent.KEYCODE_1);
                break;
            }
            case R.id.two: {
                playTone(2);
                sendKey(KeyEvent.KEYCODE_2);
                break;
            }
            case R.id.three: {
                playTone(3);
                sendKey(KeyEvent.KEYCODE_3);
                break;
            }
            case R.id.four: {
                playTone(4);
                sendKey(KeyEvent.KEYCODE_4);
                break;
            }
            case R.id.five: {
                playTone(5);
                sendKey(KeyEvent.KEYCODE_5);
                break;
            }
            case R.id.six: {
                playTone(6);
                sendKey(KeyEvent.KEYCODE_6);
                break;
            }
            case R.id.seven: {
                playTone(7);
                sendKey(KeyEvent.KEYCODE_7);
                break;
            }
            case R.id.eight: {
                playTone(8);
                sendKey(KeyEvent.KEYCODE_8);
                break;
            }
            case R.id.nine: {
                playTone(9);
                sendKey(KeyEvent.KEYCODE_9);
                break;
            }
            case R.id.zero: {
                playTone(0);
                sendKey(KeyEvent.KEYCODE_0);
                break;
            }
            case R.id.pound: {
                playTone(11);
                sendKey(KeyEvent.KEYCODE_POUND);
                break;
            }
            case R.id.period: {
                playTone(10);
                sendKey(KeyEvent.KEYCODE_STAR);
                break;
            }
            case R.id.deleteButton: {
                sendKey(KeyEvent.KEYCODE_DEL);
                break;
            }
            case R.id.dialButton: {
                // Disabled before dial() so a quick second tap cannot start another call; dial()
                // enables it again on each of its return paths.
                dialButton.setEnabled(false);
                dial();
                break;
            }
            case R.id.softKeyboardButton: {
                hideDialpad();
                break;
            }
            case R.id.digits: {
                // Tapping the field brings the keypad back, and the cursor is shown only when
                // there is text.
                setDialpadVisible(true);
                if (digitsEditText.length() != 0) {
                    digitsEditText.setCursorVisible(true);
                }
                break;
            }
            case R.id.show_dialpad: {
                showDialpad();
                break;
            }
        }
    }

    private void initAnimations() {
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(SHOW_DURATION);

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(HIDE_DURATION);
        // Fill-after keeps the keypad transparent once the fade ends, until onAnimationEnd sets it
        // GONE.
        hideAnimation.setFillEnabled(true);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips hiding when the keypad was shown again before the fade-out finished.
                if (!dialpadVisible) {
                    dialpadTable.clearAnimation();
                    dialpadTable.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns early when the state is unchanged, so repeated touches on the list do not restart
     * the fade. Showing sets VISIBLE before the fade-in; hiding leaves visibility to the fade-out
     * end listener.
     */
    public void setDialpadVisible(boolean dialpadVisible) {
        if (this.dialpadVisible == dialpadVisible) {
            return;
        }

        this.dialpadVisible = dialpadVisible;

        if (this.dialpadVisible) {
            dialpadTable.setVisibility(View.VISIBLE);
        }

        dialpadTable.startAnimation(dialpadVisible ? showAnimation : hideAnimation);
    }

    /**
     * Plays the tone for 150 ms, passing the argument as the ToneGenerator tone constant, so 0–9
     * are the DTMF digits; does nothing without a generator.
     */
    void playTone(int tone) {
        if (toneGenerator != null) {
            toneGenerator.startTone(tone, 150);
        }
    }

    /**
     * Sends a made-up key-down to the field, so the field's own key handling inserts or deletes at
     * the cursor.
     */
    private void sendKey(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitsEditText.onKeyDown(keyCode, event);
    }

    /**
     * the dialed number
     */
    private String dialedNumber = null;

    /**
     * the dialed secondary number
     */
    private String secondaryNumber = null;

    private boolean fromHistory = false;

    private int callAttempts = 0;

    /**
     * place call
     */
    private void dial() {
        // Clears any secondary number left from an earlier dial before parsing.
        secondaryNumber = null;
        callAttempts = 0;
        // Empty text shows the empty-number toast and enables the button again.
        if (digitsEditText.getText().length() == 0) {
            AlertUtil.toastText(R.string.dial_error_null_nemo_number);
            dialButton.setEnabled(true);
            return;
        }
        this.dialedNumber = digitsEditText.getText().toString();
        L.i(TAG, "[START] onDialButtonClicked number: " + this.dialedNumber);
        
        String number = this.dialedNumber;
        // Text containing "**" is split into a main and a secondary number. Example: "1234**56"
        // gives ["1234","56"], so 1234 is dialed and 56 stored. "**56" gives an empty first part
        // and "**" alone gives no parts, and both show the empty-number toast. Parts after the
        // second are ignored.
        if (dialedNumber.contains("**")) {
            String[] split = dialedNumber.split(DOUBLE_STAR_REGEX);
            if (split.length == 0 || split[0].isEmpty()) {
                AlertUtil.toastText(R.string.dial_error_null_nemo_number);
                dialButton.setEnabled(true);
                return;
            }
            if (split[0] != null) {
            	number = split[0];
                if (split.length >= 2) {
                    secondaryNumber = split[1];
                }
            }
        }
        // Clearing the field also reruns the search through the text watcher.
        digitsEditText.setText("");
        dialButton.setEnabled(true);
        MakeCallManager callManager = new MakeCallManager(getActivity());
        callManager.call(number);
    }

    private void hideDialpad() {
        setDialpadVisible(false);
    }

    private void showDialpad() {
        setDialpadVisible(true);
    }

    /**
     * Set in onAttach and cleared in onDetach; DialMessageHandler ignores messages while it is
     * false.
     */
    private boolean attached = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    protected Messenger getMessenger() {
        L.i(TAG, "getMessenger");

        // Each call builds a new handler and Messenger, both bound to this fragment.
        return new Messenger(new DialMessageHandler(this));
    }

    private void handleCallState(Message msg) {
        // Reads the state and reason from the message bundle; only a disconnect shows the reason
        // as a toast.
        CallState state = (CallState) msg.getData().getSerializable("state");
        String reason = msg.getData().getString("reason");
        if (state == CallState.CALL_STATE_DISCONNECTED) {
            AlertUtil.callToaseText(reason);
        }
    }

    @Override
    public void onPageChanged(int pageIndex) {

    }

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

}

/*
 * Binds eight checkboxes to DebugPreferences: each box starts at its stored value and writes the
 * new value back on every change, through bindSwitch.
 */
package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import vulture.call.DebugPreferences;

/**
 * Switches of DebugPreferences that the call module reads when a call starts.
 */
public class SettingDebuggingActivity extends BaseMobileActivity {

    /**
     * Created once in onCreate; every checkbox listener writes through this instance.
     */
    private DebugPreferences debugPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_debugging);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Created before the bindSwitch calls because each of them reads its starting value from
        // it.
        debugPreferences = new DebugPreferences(this);
        bindSwitch(R.id.debug_lip_sync, debugPreferences.getEnableLipSync(),
                (b, checked) -> debugPreferences.setEnableLipSync(checked));
        bindSwitch(R.id.debug_dba, debugPreferences.getEnableDba(),
                (b, checked) -> debugPreferences.setEnableDba(checked));
        bindSwitch(R.id.debug_new_fc, debugPreferences.getEnableNewFc(),
                (b, checked) -> debugPreferences.setEnableNewFc(checked));
        bindSwitch(R.id.debug_audio_ae_dump, debugPreferences.getEnableAudioAeDump(),
                (b, checked) -> debugPreferences.setEnableAudioAeDump(checked));
        bindSwitch(R.id.debug_audio_io_dump, debugPreferences.getEnableAudioIoDump(),
                (b, checked) -> debugPreferences.setEnableAudioIoDump(checked));
        bindSwitch(R.id.debug_audio_codec_dump, debugPreferences.getEnableAudioCodecDump(),
                (b, checked) -> debugPreferences.setEnableAudioCodecDump(checked));
        bindSwitch(R.id.debug_speaker_test, debugPreferences.getEnableSpeakerTest(),
                (b, checked) -> debugPreferences.setEnableSpeakerTest(checked));
        // Each lambda ignores the button argument and stores only the new checked state.
        bindSwitch(R.id.debug_auto_answer, debugPreferences.getAutoAnswer(),
                (b, checked) -> debugPreferences.setAutoAnswer(checked));
    }

    /**
     * The checked state is set before the listener is attached, so showing the stored value does
     * not write it back into DebugPreferences.
     */
    private void bindSwitch(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // The id must name a CheckBox in the layout; a view of another type fails the cast, and a
        // missing id gives null.
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
    }
}

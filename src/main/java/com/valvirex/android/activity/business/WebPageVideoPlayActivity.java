/*
 * Plays a video full screen from the "videoUrl" intent extra. The activity closes itself when
 * playback completes, when the back button is clicked, or when no URL is given. A back-button
 * overlay is faded with its own alpha animators: it starts opaque and fades out right after
 * creation. After that, each touch-down that reaches the activity toggles the overlay between
 * fully shown and fully hidden. The two fade methods share the container and button views found in
 * onCreate.
 */
package com.valvirex.android.activity.business;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.log.L;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.MediaController;

import com.valvirex.android.R;
import com.valvirex.android.view.CustonVideoView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class WebPageVideoPlayActivity extends AppCompatActivity {

    private CustonVideoView mVideoPlayer;

    private View backButtonContainer;

    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so these calls come ahead
        // of super.onCreate and setContentView; requesting a feature later throws at runtime.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_play);

        backButton = findViewById(R.id.video_player_back);
        backButtonContainer = findViewById(R.id.back_container);
        mVideoPlayer =  (CustonVideoView) findViewById(R.id.video_player);
        // The controller supplies the standard play, pause and seek bar on top of the video view.
        MediaController mediaController = new MediaController(this);
        mVideoPlayer.setMediaController(mediaController);
        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });


        // Without the extra there is nothing to play, so the activity closes instead of showing an
        // empty player.
        String url = getIntent().getStringExtra("videoUrl");
        if(url!=null) {
            mVideoPlayer.setVideoURI(Uri.parse(url));
            mVideoPlayer.start();
        }else{
            finish();
        }
        // The overlay starts at full alpha and fades to zero over 400 ms, after which the back
        // button is gone.
        hideBackContainer();


    }

    private void showBackContainer(){
        // The animator has no target object, so the update listener copies each animated value
        // into the container's alpha, running from 0.0 at the start to 1.0 at the end of the 400
        // ms.
        ValueAnimator backContainerAlpphaAnimator = ObjectAnimator.ofFloat(new float[]{0.0f, 1.0f});
        backContainerAlpphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                backButtonContainer.setAlpha(progress);
            }
        });
        backContainerAlpphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The button is made visible at the start of the fade so it can be tapped while it
                // fades in, undoing the GONE set at the end of a hide.
                backButton.setVisibility(View.VISIBLE);
            }
        });
        backContainerAlpphaAnimator.setDuration(400);
        backContainerAlpphaAnimator.setInterpolator(new DecelerateInterpolator());
        backContainerAlpphaAnimator.start();
    }

    private void hideBackContainer(){
        ValueAnimator backContainerAlpphaAnimator = ObjectAnimator.ofFloat(new float[]{1.0f, 0.0f});
        backContainerAlpphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                backButtonContainer.setAlpha(progress);
            }
        });
        backContainerAlpphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only at the end, so the button stays visible through the fade and
                // afterwards cannot take clicks while invisible.
                backButton.setVisibility(View.GONE);
            }
        });

        backContainerAlpphaAnimator.setDuration(400);
        backContainerAlpphaAnimator.setInterpolator(new DecelerateInterpolator());
        backContainerAlpphaAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        L.i("WBPG","on touched");
        // Toggling acts only at an exact alpha of 0 or 1, so a touch during a running fade, when
        // alpha lies between, changes nothing and two animators never drive the same view at once.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(backButtonContainer.getAlpha()==0.0f) {
                showBackContainer();
            }else if(backButtonContainer.getAlpha()==1.0f){
                hideBackContainer();
            }
        }

        return super.onTouchEvent(event);
    }
}

/*
 * Plays one audio resource on the music stream as soon as it is constructed, optionally looping.
 * For a non-looping player, onCompletion resets and releases it and clears the field. stop() does
 * the same on demand, so a null mediaPlayer marks a released player. Any exception during setup is
 * caught and logged, which can leave the field null or partly set up.
 */
package android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.logging.Logger;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
    private static final Logger LOGGER = Logger.getLogger(MusicPlayer.class.getSimpleName());
    private boolean mLooping = false;
    private int mResID = 0;
    public MediaPlayer mediaPlayer;

    public MusicPlayer(Context context, int resId_, boolean looping_)
    {
        try
        {
            LOGGER.info("MusicPlayer create Player");
            // MediaPlayer.create returns null on failure; the next call then throws and the catch
            // below logs it.
            mediaPlayer = MediaPlayer.create(context, resId_);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // With looping on, MediaPlayer restarts at the end by itself and does not call
            // onCompletion, so the player is only released through stop().
            mediaPlayer.setLooping(looping_);
            mLooping = looping_;
            mResID = resId_;
            // create returns an already prepared player, so start it here.
            mediaPlayer.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LOGGER.info("MusicPlayer exception at Player");
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        mp.start();
        LOGGER.info("MusicPlayer start after onPrepared end with ResID " + mResID);
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        LOGGER.info("MusicPlayer onCompletion mLooping " + mLooping);
        if (!mLooping)
        {
            mp.reset();
            mp.release();
            // The field is cleared only when the finished player is the one this object holds.
            if (mp == mediaPlayer)
            {
                mediaPlayer = null;
            }
        }
        LOGGER.info("MusicPlayer onCompletion exit");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        LOGGER.info("MusicPlayer onError what:" + what + " extra:" + extra);
        return false;
    }

    public void stop()
    {
        if (mediaPlayer != null)
        {
            LOGGER.info("MusicPlayer stop and release resoruces");
            // stop() is only valid in started or paused states, so it is guarded; reset() and
            // release() are valid in any state.
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            LOGGER.info("MusicPlayer stop finished");
        }
    }
}

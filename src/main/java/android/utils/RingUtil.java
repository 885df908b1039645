/*
 * Loads a looping ringtone into a MediaPlayer, plays it and releases it. init builds the player
 * from a raw resource and stores the descriptor in a static field that playRing reads later, so
 * init must run first.
 */
package android.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.log.L;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

public final class RingUtil {
    private static final String TAG = "RingUtils";
    /**
     * Shared by all callers; each init call overwrites it.
     */
    private static AssetFileDescriptor ringfd;

    /***
     * 初始化铃声资源
     */
    public static MediaPlayer init(Context context,AssetFileDescriptor ringFD,int rawId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context , rawId);
        ringfd = ringFD;
        if (mediaPlayer != null) {
            try {
                // reset puts the player back in the idle state, which playRing needs before it can
                // call setDataSource with the stored descriptor.
                mediaPlayer.reset();
            } catch (IllegalStateException e) {
                L.e(TAG , e.toString());
                releaseRingtone(mediaPlayer);
                return null;
            }
        }
        return mediaPlayer;
    }
    
    public static void playRing(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);// 设置循环

            // Audio attributes exist from Lollipop on; older systems use the ring stream type
            // instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE);
                mediaPlayer.setAudioAttributes(builder.build());
            }else{
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            }

            try {
                mediaPlayer.setDataSource(ringfd.getFileDescriptor(),ringfd.getStartOffset(),ringfd.getLength());
                mediaPlayer.prepare();
            } catch (Exception e) {
                L.e(TAG , e.toString());
                return;
            }
            mediaPlayer.start();
        }
    }

    /***
     * 停止铃声并释放资源
     */
    public static void releaseRingtone(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // A released player cannot be reused; a new one must come from init.
            mediaPlayer.release();// 把占用的底层资源释放
        }
    }
}

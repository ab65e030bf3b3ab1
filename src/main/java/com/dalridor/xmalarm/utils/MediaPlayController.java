/*
 * Plays an alarm's sound through one of three paths (a system ringtone found by id, a looping
 * audio file from a path, or a looping raw resource), adds an optional repeating vibration, and
 * undoes all of it on stop. Each play method first calls stopAllPlay and then readAudio, which
 * saves the current ring and media volumes into two fields and asks to raise both streams to at
 * least 30% of the ring maximum. resetSystemVolume later writes those saved values back. The
 * single MediaPlayer and Ringtone fields are reused across calls, and releaseMediaPlayer drops
 * them together with the cached AudioManager.
 */
package com.dalridor.xmalarm.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import com.dalridor.xmalarm.XMApp;
import com.dalridor.xmalarm.beans.AlarmMusic;
import com.dalridor.xmalarm.beans.AlarmRing;
import com.dalridor.xmalarm.db.dao.BaseInfo;

import java.io.IOException;

public class MediaPlayController {

    private MediaPlayer mediaPlayer;//播放铃声
    private Ringtone playRingtone;//手机自带铃声
    private Vibrator vibrator;//震动
    private Context context;
    private AudioManager audioManager;//音频管理器
    /**
     * -1 means no volume has been saved yet, and resetSystemVolume skips a stream while its value
     * is still -1. Once readAudio has run, the value is never set back to -1, so every later stop
     * restores it again.
     */
    private int systemRingVolume = -1;//手机铃声
    private int systemMusicVolume = -1;//媒体声效

    /**
     * Fraction of the ring stream's maximum used as the lowest play volume; with a maximum of 7,
     * (int)(7 * 0.3) = 2.
     */
    private static final float DEFAULT_BEEP_VOLUME = 0.3f;

    public MediaPlayController(Context context) {
        this.context = context;
    }

    /**
     * A ring id of -1 means no sound was chosen, and nothing plays. Ring types other than the
     * three handled here are ignored. For raw rings the ring id itself is passed on as the raw
     * resource id.
     */
    public void playAlarmInfo(BaseInfo alarmInfo) {
        if (alarmInfo.getRingId() != -1) {
            if (alarmInfo.getRingType() == BaseInfo.RING_TYPE_RING) {
                AlarmRing alarmRing = new AlarmRing();
                alarmRing.setId(alarmInfo.getRingId());
                alarmRing.setName(alarmInfo.getRingName());
                alarmRing.setUri(alarmInfo.getRingUri());
                playRing(alarmRing);
            } else if (alarmInfo.getRingType() == BaseInfo.RING_TYPE_MUSIC) {
                AlarmMusic alarmMusic = new AlarmMusic();
                alarmMusic.setMusicPath(alarmInfo.getMusicPath());
                alarmMusic.setName(alarmInfo.getRingName());
                alarmMusic.setId(alarmInfo.getRingId());
                playMusic(alarmMusic);
            } else if (alarmInfo.getRingType() == BaseInfo.RING_TYPE_RAW_RING) {
                playRawResSound(alarmInfo.getRingId());
            }
        }
    }


    /**
     * 设置震动
     */
    public void vibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            // Cancelling first makes a repeated call restart the pattern from its beginning.
            vibrator.cancel();
            // The pattern is 100 ms off, 1000 ms on, twice; repeat index 0 loops it until cancel,
            // so stopVibrator or stopAllPlay must end it.
            vibrator.vibrate(new long[]{100, 1000, 100, 1000}, 0);
        }
    }

    /**
     * 停止所有播放
     */
    public void stopAllPlay() {
        stopRingPlay();
        stopMediaPlay();
        stopVibrator();
        // Volumes are restored only after every output has been stopped.
        resetSystemVolume();
    }

    /**
     * 播放铃声
     */
    public void playRing(AlarmRing ring) {
        // Stopping first restores the volumes saved for the previous sound, so readAudio below
        // reads those levels rather than the raised ones.
        stopAllPlay();
        playRingtone = getRingtoneById(ring.getId());
        // An id missing from the ringtone list gives null, and then nothing plays.
        if (playRingtone != null) {
            readAudio();
            playRingtone.play();
        }
    }

    /**
     * 播放音频
     */
    public void playMusic(AlarmMusic music) {
        // An empty path returns before anything is stopped, so a sound that is already playing
        // keeps going.
        if (TextUtils.isEmpty(music.getMusicPath())) return;
        stopAllPlay();
        readyMusicPlay();
        try {
            // reset returns a reused player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.getMusicPath());
            mediaPlayer.setLooping(true);
            // prepare blocks the calling thread until the file is loaded; an IOException from
            // setDataSource or prepare is only printed and the player stays silent.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The MediaPlayer is created once and kept for later playMusic calls; the partial wake lock
     * keeps the CPU running while it plays with the screen off.
     */
    private void readyMusicPlay() {
        readAudio();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(beepListener);
            mediaPlayer.setWakeMode(XMApp.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
        }
    }

    /**
     * 播放原始资源的响铃通知
     */
    public void playRawResSound(@RawRes int voiceResId) {
        // Resource id 0 is ignored before anything is stopped.
        if (voiceResId == 0) return;
        stopAllPlay();
        readAudio();
        if (mediaPlayer != null) {
            // MediaPlayer.create builds a new, already prepared player, so the old one is released
            // rather than reused.
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, voiceResId);
        mediaPlayer.setOnCompletionListener(beepListener);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * 音频设置
     */
    private void readAudio() {
        getAudioManager();
        if (audioManager == null) return;
        // Example: ring maximum 7 and ring volume 1 give max(1, (int)(7 * 0.3)) = max(1, 2) = 2,
        // so both streams are set to 2, while a ring volume of 5 stays 5. The media stream gets
        // this ring-based value, not one scaled to its own maximum.
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // These reads overwrite any levels saved earlier, which is why callers stop and restore
        // first.
        systemRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        systemMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int playRingVolume = Math.max(systemRingVolume, (int) (maxVolume * DEFAULT_BEEP_VOLUME));
        setStreamVolume(AudioManager.STREAM_RING, playRingVolume);
        setStreamVolume(AudioManager.STREAM_MUSIC, playRingVolume);
    }


    private void setStreamVolume(int streamRingType, int playRingVolume) {
        // The direct path runs only when the target and both saved volumes are non-zero.
        // Otherwise, on Android N and later, the volume is set only if notification policy access
        // is granted; without it the settings screen for that access is opened and the volume is
        // left unchanged. Below N, nothing is set in that case.
        if (playRingVolume != 0 && systemRingVolume != 0 && systemMusicVolume != 0) {
            audioManager.setStreamVolume(streamRingType, playRingVolume, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上免打扰模式需要特殊处理
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    context.startActivity(intent);
                } else {
                    audioManager.setStreamVolume(streamRingType, playRingVolume, 0);
                }
            }
        }
    }

    /**
     * 播放完成把音量设置回去
     */
    private void resetSystemVolume() {
        getAudioManager();
        if (audioManager != null) {
            if (systemRingVolume != -1) {
                // Restored values are at least 1, so a stream saved at 0 comes back at 1 and is
                // not muted again.
                setStreamVolume(AudioManager.STREAM_RING, Math.max(systemRingVolume, 1));
            }
            if (systemMusicVolume != -1) {
                setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(systemMusicVolume, 1));
            }
        }
    }

    /**
     * Caches the AudioManager on first use; releaseMediaPlayer clears it so the next call fetches
     * it again.
     */
    private void getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Linear scan over every ringtone, notification and alarm sound (TYPE_ALL), comparing the id
     * column parsed as an int. The Ringtone is taken by cursor position, which is the index
     * getRingtone expects. Returns null when no row matches or the list is empty.
     */
    public Ringtone getRingtoneById(int ringId) {
        Ringtone ringtone = null;
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALL);
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor.moveToFirst()) {
            do {
                int id = Integer.parseInt(cursor.getString(RingtoneManager.ID_COLUMN_INDEX));
                if (ringId == id) {
                    ringtone = ringtoneManager.getRingtone(cursor.getPosition());
                    break;
                }
            } while (cursor.moveToNext());
        }
        // The loop only breaks, so the cursor is closed on both the match and the no-match paths.
        cursor.close();
        return ringtone;
    }


    /**
     * After this, the next playMusic builds a new player and the next volume change fetches a new
     * AudioManager; the cached vibrator is kept.
     */
    public void releaseMediaPlayer() {
        stopAllPlay();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        playRingtone = null;
        audioManager = null;
    }


    public void stopVibrator() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void stopRingPlay() {
        // The field is cleared even if the ringtone was not playing, so afterwards isPlaying looks
        // only at the MediaPlayer.
        if (playRingtone != null && playRingtone.isPlaying()) {
            playRingtone.stop();
        }
        playRingtone = null;
    }

    public void stopMediaPlay() {
        // This only stops the player; playMusic resets it, and playRawResSound or
        // releaseMediaPlayer releases it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public boolean isPlaying() {
        // && binds tighter than ||, so the result is true if either the media player or the
        // ringtone is playing.
        return mediaPlayer != null && mediaPlayer.isPlaying() || playRingtone != null && playRingtone.isPlaying();
    }


    /**
     * Completion is not reported while looping is set; if it does fire, the player is rewound to
     * the start and the saved volumes are restored.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
            resetSystemVolume();
        }
    };

}

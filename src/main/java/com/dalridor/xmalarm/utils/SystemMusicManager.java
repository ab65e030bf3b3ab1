/*
 * Reads audio files from the shared external media store and turns each row into an AlarmMusic
 * with id, title, file path and duration. It can return them capped at a count, all at once, or
 * one page at a time, and it also builds AlarmRing entries from the Integer-to-String map returned
 * by G.rawRingMap. Every query asks for the same four columns with no filter and no sort order, so
 * row order is whatever the provider returns, and page boundaries depend on that order. A null
 * cursor makes the media methods return null rather than an empty list.
 */
package com.dalridor.xmalarm.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalridor.xmalarm.beans.AlarmMusic;
import com.dalridor.xmalarm.beans.AlarmRing;

import java.util.ArrayList;
import java.util.Map;

public class SystemMusicManager {

    private Context context;
    private Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private ContentResolver cr;

    public SystemMusicManager(Context context) {
        this.context = context;
        cr = context.getContentResolver();
    }

    /**
     * Stops after limitCount rows. A limitCount of 0 or less never equals the list size, which is
     * at least 1 when checked, so all rows are returned.
     */
    public ArrayList<AlarmMusic> getAlarmMusicsByLimit(int limitCount) {
        ArrayList<AlarmMusic> musics = null;
        String[] columns = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
        };
        // A null cursor leaves musics null, so callers must handle null as well as an empty list.
        Cursor c = cr.query(uri, columns, null, null, null);
        if (c != null) {
            musics = new ArrayList<>();
            while (c.moveToNext()) {
                AlarmMusic alarmMusic = new AlarmMusic();
                alarmMusic.setId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                alarmMusic.setName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                alarmMusic.setMusicPath(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                alarmMusic.setDuration(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                musics.add(alarmMusic);
                // The check runs after each add, so the list holds exactly limitCount items when
                // there are enough rows.
                if (musics.size() == limitCount) break;
            }
            c.close();
        }
        return musics;
    }

    /**
     * Same row mapping as getAlarmMusicsByLimit, with no cap.
     */
    public ArrayList<AlarmMusic> getAlarmMusicsAll() {
        ArrayList<AlarmMusic> musics = null;
        String[] columns = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
        };
        Cursor c = cr.query(uri, columns, null, null, null);
        if (c != null) {
            musics = new ArrayList<>();
            while (c.moveToNext()) {
                AlarmMusic alarmMusic = new AlarmMusic();
                alarmMusic.setId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                alarmMusic.setName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                alarmMusic.setMusicPath(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                alarmMusic.setDuration(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                musics.add(alarmMusic);
            }
            c.close();
        }
        return musics;
    }

    public ArrayList<AlarmMusic> getAlarmMusics(int currentPage, int limitCount) {
        ArrayList<AlarmMusic> musics = null;
        // Pages are zero-based: currentPage 2 with limitCount 10 starts at row 20 and covers rows
        // 20 to 29.
        int postion = currentPage * limitCount;
        String[] columns = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
        };
        Cursor c = cr.query(uri, columns, null, null, null);
        // A start beyond the row count returns null here. A start equal to the count passes this
        // check, but moveToPosition then fails and musics stays null; for example, 20 rows with
        // page 2 of size 10 give start 20 and null.
        if (c != null && postion > c.getCount()) {
            c.close();
            return null;
        }
        if (c != null && c.moveToPosition(postion)) {
            musics = new ArrayList<>();
            do {
                AlarmMusic alarmMusic = new AlarmMusic();
                alarmMusic.setId(c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                alarmMusic.setName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                alarmMusic.setMusicPath(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
                alarmMusic.setDuration(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                musics.add(alarmMusic);
                // The do-while reads the row at the start position before advancing, and the last
                // page may hold fewer than limitCount items.
                if (musics.size() == limitCount) break;
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return musics;
    }


    /**
     * Each map entry becomes an AlarmRing flagged raw, with the key as id and the value as name;
     * list order follows the map's iteration order.
     */
    public ArrayList<AlarmRing> rawRings() {
        ArrayList<AlarmRing> rawRings = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : G.rawRingMap().entrySet()) {
            AlarmRing rawRing = new AlarmRing();
            rawRing.setName(entry.getValue());
            rawRing.setId(entry.getKey());
            rawRing.setRaw(true);
            rawRings.add(rawRing);
        }
        return rawRings;
    }

}

/*
 * Holds one local music track chosen as an alarm sound and passes it between components as a
 * Parcelable. writeToParcel and the parcel constructor use the same fixed field order: id, name,
 * path, duration. inValidRing builds the list's "no ring" entry.
 */
package com.dalridor.xmalarm.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.XMApp;

/**
 * 本地音乐
 */
public class AlarmMusic implements Parcelable {

    // 媒体库id；-1 表示无铃声
    private int id;
    private String name;
    private String musicPath;
    private long duration;

    public AlarmMusic() {
    }

    /**
     * The read order must match writeToParcel exactly. A new field has to go at the same position
     * in both, or every later field is misread.
     */
    protected AlarmMusic(Parcel in) {
        id = in.readInt();
        name = in.readString();
        musicPath = in.readString();
        duration = in.readLong();
    }

    /**
     * 列表首项"无铃声"，id 为 -1，路径为空
     */
    public static AlarmMusic inValidRing() {
        // musicPath stays null and duration 0 here, so only the id of -1 marks this entry.
        AlarmMusic music = new AlarmMusic();
        music.setId(-1);
        // The name comes from the app's string resources, so XMApp.getInstance() must already
        // return the running application when this is called.
        music.setName(XMApp.getInstance().getString(R.string.no_ring));
        return music;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(musicPath);
        dest.writeLong(duration);
    }

    /**
     * Lets Parcel-based APIs rebuild single instances and arrays through the parcel constructor.
     */
    public static final Creator<AlarmMusic> CREATOR = new Creator<AlarmMusic>() {
        @Override
        public AlarmMusic createFromParcel(Parcel in) {
            return new AlarmMusic(in);
        }

        @Override
        public AlarmMusic[] newArray(int size) {
            return new AlarmMusic[size];
        }
    };
}

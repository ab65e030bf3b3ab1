/*
 * Describes one alarm ring, either a system ringtone located by uri or a res/raw sound located by
 * resource id, and passes it between components as a Parcelable. Fields are written and read in
 * the fixed order id, name, uri, raw. inValidRing supplies the "no ring" entry with id -1.
 */
package com.dalridor.xmalarm.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.XMApp;

/**
 * 铃声（系统铃声或 res/raw 铃声）
 */
public class AlarmRing implements Parcelable {

    // 系统铃声id，raw 铃声时为资源id；-1 表示无铃声
    private int id;
    private String name;
    private String uri;
    // 是否为 res/raw 中的铃声
    private boolean raw;

    public AlarmRing() {
    }

    protected AlarmRing(Parcel in) {
        id = in.readInt();
        name = in.readString();
        uri = in.readString();
        // raw is stored as one byte, 1 for true and 0 for false, and here any non-zero byte reads
        // as true.
        raw = in.readByte() != 0;
    }

    /**
     * 列表首项"无铃声"，id 为 -1，播放时会被跳过
     */
    public static AlarmRing inValidRing() {
        // uri stays null and raw false, so only the id of -1 distinguishes this entry.
        AlarmRing ring = new AlarmRing();
        ring.setId(-1);
        ring.setName(XMApp.getInstance().getString(R.string.no_ring));
        return ring;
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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isRaw() {
        return raw;
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(uri);
        // Must stay the last write so that it mirrors the read order in the parcel constructor.
        dest.writeByte((byte) (raw ? 1 : 0));
    }

    public static final Creator<AlarmRing> CREATOR = new Creator<AlarmRing>() {
        @Override
        public AlarmRing createFromParcel(Parcel in) {
            return new AlarmRing(in);
        }

        @Override
        public AlarmRing[] newArray(int size) {
            return new AlarmRing[size];
        }
    };
}

/*
 * Holds one lap's total time and lap time as strings, plus fastest and slowest flags that callers
 * set. The total time is fixed at construction, while the lap time can be replaced. Laps can
 * travel through a Parcel or Java serialisation.
 */
package app.overview;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One recorded lap: the total elapsed time at the lap and the lap's own duration, both formatted
 * as "mm:ss:cc" or "hh:mm:ss:cc".
 */
public class Lap implements Parcelable, Serializable {

    private final String totalTime;
    private String lapTime;
    private boolean fastest;
    private boolean slowest;

    public Lap(String totalTime, String lapTime) {
        this.totalTime = totalTime;
        this.lapTime = lapTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getLapTime() {
        return lapTime;
    }

    public void setLapTime(String newTime) {
        lapTime = newTime;
    }

    public boolean isFastest() {
        return fastest;
    }

    public void setFastest(boolean b) {
        fastest = b;
    }

    public boolean isSlowest() {
        return slowest;
    }

    public void setSlowest(boolean b) {
        slowest = b;
    }

    @Override
    public int describeContents() {
        // 0 means nothing here needs special marshalling, such as a file descriptor.
        return 0;
    }

    /**
     * The order here is the order Lap(Parcel) reads back: two strings, then one byte for fastest
     * and one for slowest, with 1 meaning true.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(totalTime);
        out.writeString(lapTime);
        out.writeByte((byte)(fastest ? 1 : 0));
        out.writeByte((byte)(slowest ? 1 : 0));
    }

    /**
     * Reads in the same order writeToParcel wrote, and any nonzero byte counts as true.
     */
    public Lap(Parcel data) {
        totalTime = data.readString();
        lapTime = data.readString();
        fastest = data.readByte() != 0;
        slowest = data.readByte() != 0;
    }

    public static final Parcelable.Creator<Lap> CREATOR = new Parcelable.Creator<Lap>() {
        public Lap createFromParcel(Parcel in) {
            return new Lap(in);
        }

        public Lap[] newArray(int size) {
            return new Lap[size];
        }
    };
}

/*
 * Round-trips parcelable classes of wearable.internal through an Android Parcel under Robolectric
 * and checks the fields read back. readBack writes an object, rewinds, decodes it with the given
 * CREATOR and requires decoding to stop exactly where writing ended. Leftover written bytes
 * therefore fail the test even when the checked fields match.
 */
package wearable.internal;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.ConnectionConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreatorsTest {

    static <T> T readBack(Parcelable written, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        written.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without rewinding the creator would start
        // reading past the data.
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return read;
    }

    @Test
    public void connectionConfigsReadBack() {
        // The second entry has a null address, so the test also covers a null string inside the
        // array.
        ConnectionConfigs read = readBack(new ConnectionConfigs(7, new ConnectionConfiguration[] {
                new ConnectionConfiguration("Watch", "00:11:22:33:44:55"),
                new ConnectionConfiguration("Other", null)}), ConnectionConfigs.CREATOR);

        assertEquals(7, read.code);
        assertEquals(2, read.configurations.length);
        assertEquals("Watch", read.configurations[0].getName());
        assertEquals("00:11:22:33:44:55", read.configurations[0].getAddress());
        assertEquals("Other", read.configurations[1].getName());
        assertEquals(null, read.configurations[1].getAddress());
    }

    @Test
    public void timestampedNameReadsBack() {
        TimestampedName read = readBack(new TimestampedName("first", "second", 1234567890123L),
                TimestampedName.CREATOR);

        assertEquals("first", read.first);
        assertEquals("second", read.second);
        assertEquals(1234567890123L, read.timestamp);
    }
}

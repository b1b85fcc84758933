/*
 * Receives Wear data-item changes. For each changed item on a fixed path, it copies the result and
 * lap arrays into extras and starts the Stopwatch activity with a dedicated action. Deletions and
 * items on other paths are ignored.
 */
package nl.selraria.stopwatch;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;

public class WearableListenerService extends com.google.android.gms.wearable.WearableListenerService {

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        // Starts one activity per matching event, so a buffer holding several changes launches
        // Stopwatch several times.
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                DataItem item = event.getDataItem();
                if (item.getUri().getPath().equals("/examplesoft/stopwatch/wear")) {
                    DataMapItem dataMap = DataMapItem.fromDataItem(item);
                    long mResult = dataMap.getDataMap().getLong("Result");
                    String[] mLapArray = dataMap.getDataMap().getStringArray("LapsArray");
                    String[] mLapSelfArray = dataMap.getDataMap().getStringArray("LapSelfTime");
                    int mLaps = dataMap.getDataMap().getInt("mLaps");

                    Bundle b = new Bundle();
                    b.putLong("mResult", mResult);
                    // Lap extras are added only when the laps array exists. The self-time array is
                    // copied under that condition even if it is null.
                    if (mLapArray != null) {
                        b.putStringArray("Laps", mLapArray);
                        b.putStringArray("LapSelf", mLapSelfArray);
                        b.putInt("mLaps", mLaps);
                    }
                    Intent intent = new Intent(this, Stopwatch.class);
                    intent.putExtra("dataChanged", true);
                    intent.putExtras(b);
                    // NEW_TASK is required because a service has no activity task to start into.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("nl.selraria.stopwatch.WEAR_UPDATE");
                    startActivity(intent);

                }
            }
        }

    }
}

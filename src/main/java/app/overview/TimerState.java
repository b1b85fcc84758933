/*
 * Holds one stopwatch's state as timestamps and flags, and records its laps. The state can be
 * copied, restored, parcelled and serialized. Elapsed time is not ticked; updateElapsed recomputes
 * it from startTime, runStart and the running flag each time getElapsed is called, so callers
 * should read it through getElapsed. toggle switches between the two clock states through pause
 * and resume, and reset clears the laps and times. recordLap stores a Lap with total and split
 * strings from formatMillis.
 */
package app.overview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;

import nl.selraria.stopwatch.R;

public class TimerState implements Parcelable, Serializable {

    // State
    public boolean paused = false;
    /**
     * The flags as the code uses them: resume leaves paused true and running false, the state in
     * which elapsed grows with the clock. pause leaves running true and paused false, the state in
     * which elapsed stays fixed.
     */
    public boolean running = false;
    public boolean reset = false;
    public boolean displayLap;

    public Long lastTick = 0l; // Time of the last update
    public Long pauseMark; // Time at which the elapsed time was last calculated
    public Long sessionElapsed = 0l; // Time elapsed during last session (i.e. last lastTick - last runStart)
    public Long accumulatedBase = 0l; // startTime before the last pause
    public Long startTime = 0l;
    public Long elapsed = 0l; // Calculated by updateElapsed()
    public Long runStart = 0l; // When the last run started
    public long lastLapTime = 0; // Elapsed time at the last recorded lap
    public ArrayList laps = new ArrayList();
    public long stopwatchId;
    public String title = "";

    public TimerState(Context context, long id) {

        stopwatchId = id;
        displayLap = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DisplayLap", false);
        laps = new ArrayList();
    }

    public static String formatMillis(long millis) {
        return formatMillisWith(millis, false);
    }

    public static String formatMillisWith(long millis, boolean withoutHundredths) {
        // Example: 3723450 ms gives 62 min and 3 s, plus hundredths (372345 % 100 = 45). That
        // formats as "01:02:03:45", or "01:02:03" without hundredths. 83450 ms gives "01:23:45".
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        long millisec = ((millis / 10) % 100);

        if (withoutHundredths) {
            // Hours appear only from 60 minutes on, so with hundredths the text has three or four
            // colon-separated fields, which recordLap parses back.
            if (minutes >= 60) {
                return String.format("%02d:%02d:%02d", (long)(minutes/60.0), minutes%60, seconds);
            } else {
                return String.format("%02d:%02d", minutes, seconds);
            }
        } else {
            if (minutes >= 60) {
                return String.format("%02d:%02d:%02d:%02d", (long)(minutes/60.0), minutes%60, seconds, millisec);
            } else {
                return String.format("%02d:%02d:%02d", minutes, seconds, millisec);
            }
        }
    }

    /**
    Returns true if a lap was successfully recorded.
    @return true if a lap was successfully recorded.
     */
    public boolean recordLap() {

        String lap;
        String split;

        // A lap at the same elapsed time as the last one is refused. With no laps and lastLapTime
        // 0, that includes a clock still at 0.
        long elapsed = getElapsed();
        Long lastTime = getLastLapTime();

        if (lastTime != null && lastTime == elapsed) {
            return false;
        }

        lap = formatMillis(elapsed);

        if (laps.size() == 0) {
            split = lap;
        } else {
            // If lastLapTime is not set, calculate it from the last recorded Lap.
            if (lastTime == null || lastTime == 0) {
                Lap penultimate = (Lap)laps.get(laps.size()-1);
                String penultimatelap = penultimate.getTotalTime();
                // The total-time string is parsed back field by field, so "01:02:03:45" gives 450
                // + 3000 + 120000 + 3600000 = 3723450 ms. Any other field count leaves lastTime at
                // 0, so the split is the whole elapsed time.
                String[] parts = penultimatelap.split(":");
                if (parts.length == 3) {
                    // Minutes, seconds and hundredths
                    long minutes    = Integer.parseInt(parts[0]);
                    long seconds    = Integer.parseInt(parts[1]);
                    long millis     = Integer.parseInt(parts[2]);
                    lastTime = (long)((millis * 10) + (seconds * 1000) + ((minutes * 60 * 1000.0)));
                } else if (parts.length == 4) {
                    // Hours, minutes, seconds and hundredths
                    long hours = Integer.parseInt(parts[0]);
                    long minutes = Integer.parseInt(parts[1]);
                    long seconds = Integer.parseInt(parts[2]);
                    long millis = Integer.parseInt(parts[3]);
                    lastTime = (long)((millis * 10) + (seconds * 1000) + ((minutes * 60 * 1000)) + ((hours * 60 * 60 * 1000)));
                }

            }
            // Time since the last lap
            split = formatMillis(getElapsed() - lastTime);
        }

        // Store all laps ascending
        laps.add(laps.size(), new Lap(lap, split));

        // lastLapTime is the reference for the next split. With displayLap on, formatDisplay also
        // measures from it.
        lastLapTime = getElapsed();
        return true;
    }

    /**
     * In the counting state, reset sets startTime to now and keeps counting from zero. Otherwise
     * it stops the clock with startTime 0, which updateElapsed treats as not started, so elapsed
     * stays 0.
     */
    public void reset() {

            laps.clear();
            // Clear the laps, reset the times and set flags.
            if (paused) {
                startTime = System.currentTimeMillis();
                runStart = 0l;

            } else {
                running = false;
                runStart = 0l;
                startTime = 0l;
                reset = true;
                elapsed = 0l;
            }

            lastLapTime = 0;
    }

    public void updateElapsed() {
            // startTime 0 marks a clock never started or just stopped by reset, and elapsed then
            // keeps its last value.
            if (startTime == null || startTime == 0) {
                // If not set, just initialize it
                sessionElapsed = 0l;
            } else {
                // Update sessionElapsed
                Long now = System.currentTimeMillis();
                Long total;

                lastTick = now;

                if (running) {
                    // While running is true, elapsed works out to runStart minus startTime because
                    // now cancels out: with startTime 1000 and runStart 5000 it stays 4000.
                    // Otherwise elapsed is now minus startTime and grows.
                    sessionElapsed = lastTick - runStart;
                    total = startTime + sessionElapsed;
                } else {
                    total = startTime;

                }
                pauseMark = lastTick;
                elapsed = pauseMark - total;
            }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void resume() {
            paused = true;
            reset = false;
            accumulatedBase = 0l;
            // startTime moves forward by the time spent in the running state, so counting
            // continues from the held value. Held from runStart 5000 with startTime 1000, resuming
            // at 8000 moves startTime to 4000, and elapsed reads 4000 again. From a fresh or reset
            // clock, startTime becomes now and counting starts at 0.
            if (running) {
                // Resume the held stopwatch, adjust flags and update time
                accumulatedBase = startTime;
                running = false;

                // Move the start past the time spent held
                lastTick = System.currentTimeMillis();
                sessionElapsed = lastTick - runStart;

                startTime = startTime + sessionElapsed;
            } else {

                // We are paused so just set the startTime to
                // right now.
                startTime = System.currentTimeMillis();
            }
    }

    /**
     * runStart marks the moment the elapsed value freezes, and resume later uses it to shift
     * startTime.
     */
    public void pause() {
            // Pause the stopwatch
            accumulatedBase = 0l;
            runStart = System.currentTimeMillis();
            running = true;
            paused = false;
    }

    /**
     * A fresh state has paused false, so the first toggle goes through resume, not pause.
     */
    public void toggle() {
        if (paused) {
            pause();
        } else {
            resume();
        }
    }

	/**
	 * Returns a copy of the current TimerState.
	 */
    public TimerState copy(Context context) {
        // The copy shares the same laps list object, because restore stores the reference.
        // displayLap is read again from preferences.
        TimerState newState = new TimerState(context, stopwatchId);
        newState.title = title;

        newState.restore(startTime, accumulatedBase, runStart, lastLapTime,
                pauseMark, reset, running, paused, laps);
        return newState;
    }

    public String getDisplayTime() {
        return formatDisplay(false);
    }

    public String formatDisplay(boolean withoutHundredths) {

        // With displayLap on, the display shows time since the last lap rather than the total.
        if (displayLap) {
            return formatMillisWith(getElapsed() - lastLapTime, withoutHundredths);
        } else {
            return formatMillisWith(getElapsed(), withoutHundredths);
        }
    }

    /**
     * A null list, possible after setLaps(null), is replaced by an empty one, so this always
     * returns a list.
     */
    public ArrayList<Lap> getLaps() {

        if (laps == null) {
            laps = new ArrayList();
        }
        return laps;
    }

    /**
     * An empty title falls back to the stopwatch title from string resources.
     */
    public String getTitle(Context context) {
        if (title.equals("")) {
            return context.getResources().getString(R.string.title_Stopwatch);
        } else {
            return title;
        }
    }

    public Long getElapsed() {
        updateElapsed();
        return elapsed;
    }

    public Long getLastLapTime() {
        return lastLapTime;
    }

    /**
     * Sets every timing field from the arguments and stores the laps reference without copying; a
     * null laps2 keeps the current list. elapsed is refreshed here only when paused is false, but
     * getElapsed recomputes it anyway.
     */
    public void restore(long startTime2, long accumulatedBase2, long runStart2, long lastLapTime2, Long pauseMark2,
                        boolean reset2, boolean running2, boolean paused2, ArrayList laps2) {

        startTime = startTime2;
        accumulatedBase = accumulatedBase2;
        runStart = runStart2;
        pauseMark = pauseMark2;
        reset = reset2;
        running = running2;
        paused = paused2;
        lastLapTime = lastLapTime2;
        if (laps2 != null) {
            laps = laps2;
        }
        if (laps == null) {
            laps = new ArrayList();
        }

        if (!paused) {
            updateElapsed();
        }
    }

    public void setDisplayLap(boolean b) {
        displayLap = b;
    }

    public void setLaps(ArrayList laps2) {
        laps = laps2;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }

    public void setLastLapTime(long newTime) {
        lastLapTime = newTime;
    }

    /**
     * Field order here must match the Parcel constructor exactly. displayLap and elapsed are not
     * written: the reader leaves displayLap false and recomputes elapsed from the timestamps.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte)(paused ? 1 : 0));
        out.writeByte((byte)(running ? 1 : 0));
        out.writeByte((byte)(reset ? 1 : 0));
        out.writeValue(lastLapTime);
        out.writeValue(pauseMark);
        out.writeValue(runStart);
        out.writeValue(accumulatedBase);
        out.writeValue(startTime);
        out.writeValue(stopwatchId);
        out.writeValue(title);
        out.writeTypedList(laps);
    }

    public TimerState(Parcel data) {
        paused = data.readByte() != 0;
        running = data.readByte() != 0;
        reset = data.readByte() != 0;
        lastLapTime = (Long)data.readValue(Long.class.getClassLoader());
        pauseMark = (Long)data.readValue(Long.class.getClassLoader());
        runStart = (Long)data.readValue(Long.class.getClassLoader());
        accumulatedBase = (Long)data.readValue(Long.class.getClassLoader());
        startTime = (Long)data.readValue(Long.class.getClassLoader());
        stopwatchId = (Long)data.readValue(Long.class.getClassLoader());
        title = (String)data.readValue(String.class.getClassLoader());
        try {
            // laps already holds the empty list from its field initializer, which readTypedList
            // fills. A NullPointerException while reading falls back to an empty list.
            data.readTypedList(laps, Lap.CREATOR);
        } catch (NullPointerException e) {
            e.printStackTrace();
            laps = new ArrayList();
        }

        if (!paused) {
            updateElapsed();
        }
    }

    public static final Parcelable.Creator<TimerState> CREATOR = new Parcelable.Creator<TimerState>() {
        public TimerState createFromParcel(Parcel in) {
            return new TimerState(in);
        }

        public TimerState[] newArray(int size) {
            return new TimerState[size];
        }
    };


}

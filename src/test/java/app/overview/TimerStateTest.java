/*
 * Exercises TimerState. Its elapsed time, title and laps must survive both a Parcel and Java
 * serialization. A lap is refused when the time has not moved, and later laps keep split times.
 * Reset differs between a stopped and a counting state, a copy of a fresh state keeps its id, and
 * millisecond values format differently under and over an hour. Elapsed time is faked by moving
 * startTime back while the timer counts, so no test needs to sleep.
 */
package app.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerStateTest {

    /** Counts for the given time (moving the start back), then stops: elapsed stays put. */
    private static void countFor(TimerState state, long millis) {
        state.toggle();
        // Moving the start back by millis while counting makes the second toggle see that much
        // more elapsed time. The real time between the toggles adds a little on top.
        state.startTime -= millis;
        state.toggle();
    }

    private static TimerState stopped(long millis) {
        TimerState state = new TimerState(RuntimeEnvironment.getApplication(), 7);
        countFor(state, millis);
        return state;
    }

    @Test
    public void stoppedStateKeepsElapsedAndLapsThroughParcelAndFile() throws Exception {
        TimerState state = stopped(5000);
        long elapsed = state.getElapsed();
        // Elapsed is the faked 5000 ms plus the few real milliseconds the toggles took, hence the
        // bound below 6000.
        assertTrue(elapsed >= 5000 && elapsed < 6000);
        assertTrue(state.recordLap());
        state.setTitle("Run");

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        TimerState parcelled = TimerState.CREATOR.createFromParcel(parcel);
        assertEquals(elapsed, (long) parcelled.getElapsed());
        assertEquals("Run", parcelled.title);
        assertEquals(((Lap) state.getLaps().get(0)).getTotalTime(), ((Lap) parcelled.getLaps().get(0)).getTotalTime());

        // The state is written inside an ArrayList, the shape a list of stopwatches takes when
        // serialized.
        ArrayList<TimerState> list = new ArrayList<>();
        list.add(state);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(list);
        TimerState read = ((ArrayList<TimerState>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).get(0);
        assertEquals(elapsed, (long) read.getElapsed());
        assertEquals(1, read.getLaps().size());
    }

    @Test
    public void recordLapRefusesSameTimeAndSplitsFromPreviousLap() {
        TimerState state = stopped(5000);
        long first = state.getElapsed();
        assertTrue(state.recordLap());
        // A second lap at the same elapsed time is refused, because nothing has changed since the
        // first.
        assertFalse(state.recordLap());

        countFor(state, 3000);
        long second = state.getElapsed();
        assertTrue(state.recordLap());
        Lap lap = (Lap) state.getLaps().get(1);
        // The second lap's total is the whole elapsed time, about 8000 ms. Its lap time is only
        // the part since the first lap, about 3000 ms.
        assertEquals(TimerState.formatMillis(second), lap.getTotalTime());
        assertEquals(TimerState.formatMillis(second - first), lap.getLapTime());
    }

    @Test
    public void resetWhileStoppedAndWhileCounting() {
        TimerState stoppedState = stopped(5000);
        stoppedState.recordLap();
        stoppedState.reset();
        assertEquals(0, (long) stoppedState.getElapsed());
        // A reset from the stopped state zeroes elapsed, sets the reset flag and clears the laps.
        assertTrue(stoppedState.reset);
        assertTrue(stoppedState.getLaps().isEmpty());

        TimerState counting = new TimerState(RuntimeEnvironment.getApplication(), 8);
        counting.toggle();
        counting.startTime -= 5000;
        // Resetting a counting state keeps paused set and restarts elapsed from near zero,
        // dropping the 5000 ms moved into startTime.
        counting.reset();
        assertTrue(counting.paused);
        assertTrue(counting.getElapsed() < 1000);
    }

    @Test
    public void copyOfAFreshStateWhosePauseMarkIsUnset() {
        TimerState copy = new TimerState(RuntimeEnvironment.getApplication(), 9).copy(RuntimeEnvironment.getApplication());
        // A state that was never toggled has no pauseMark, and its copy keeps that null along with
        // stopwatchId 9.
        assertNull(copy.pauseMark);
        assertEquals(9, copy.stopwatchId);
    }

    @Test
    public void formatMillisUnderAndOverAnHour() {
        // Under an hour the format is minutes, seconds and hundredths: 83450 ms is 1 min 23.45 s,
        // giving "01:23:45". Over an hour an hours field comes first: 3723450 ms is 1 h 2 min 3.45
        // s, giving "01:02:03:45". With the flag true the hundredths are dropped.
        assertEquals("01:23:45", TimerState.formatMillis(83450));
        assertEquals("01:02:03:45", TimerState.formatMillis(3723450));
        assertEquals("01:02:03", TimerState.formatMillisWith(3723450, true));
    }
}

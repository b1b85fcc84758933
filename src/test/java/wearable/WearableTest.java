/*
 * Checks two small parts of the wearable package. NoOptions built with a looper must still equal
 * the shared NO_OPTIONS value and have the same hash, and ResultForwarder must hand a result on to
 * its callback.
 */
package wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import common.Result;
import impl.ResultCallbackImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WearableTest {

    @Test
    public void noOptionsAreEqualWhateverTheirLooper() {
        Wearable.NoOptions.Builder builder = new Wearable.NoOptions.Builder();
        builder.looper = Looper.getMainLooper();
        Wearable.NoOptions withLooper = new Wearable.NoOptions(builder);

        assertSame(Looper.getMainLooper(), withLooper.looper);
        // Equality ignores the looper: an instance holding the main looper equals NO_OPTIONS and
        // hashes the same, while the Builder itself is not equal to it.
        assertEquals(Wearable.NoOptions.NO_OPTIONS, withLooper);
        assertEquals(Wearable.NoOptions.NO_OPTIONS.hashCode(), withLooper.hashCode());
        assertNotEquals(Wearable.NoOptions.NO_OPTIONS, builder);
    }

    @Test
    public void resultForwarderDeliversToItsCallback() {
        List<Result> received = new ArrayList<>();
        ResultCallbackImpl callback = new ResultCallbackImpl() {
            @Override
            public void onResult(Result result) {
                received.add(result);
            }
        };
        Result result = new Result() {
        };

        // The forwarder is given a ResultHelper and the callback; a single onResult call must
        // reach the callback once, with the same object.
        new ResultForwarder(new ResultHelper(), callback).onResult(result);

        assertEquals(1, received.size());
        assertSame(result, received.get(0));
    }
}

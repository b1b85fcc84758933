/*
 * Calls WearableCallbacksStub's zza with a code, a data parcel, a reply parcel and flags 0, and
 * uses a recording subclass to check which handler ran and with what decoded payload. send packs a
 * payload behind a presence flag and passes the test's one reply parcel. assertReplied then checks
 * that the reply holds no exception and nothing more. The tests pin several code-to-handler pairs
 * and the refusal of an unknown code.
 */
package wearable.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.ConnectionConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WearableCallbacksStubTest {

    /** Keeps the name of the handler called last and what it got. */
    static final class Recorder extends WearableCallbacksStub {
        /**
         * Stays null until a handler runs, which is how the unknown-code test shows that nothing
         * was dispatched.
         */
        String handler;
        Object payload;

        void on(String handler, Object payload) {
            this.handler = handler;
            this.payload = payload;
        }

        /**
         * Each override only records its own name and argument, so a test sees which handler the
         * stub chose for a code, not which one the payload type or name would suggest.
         */
        public void onAppChanged(AppEvent p) { on("onAppChanged", p); }
        public void onAppEvent(NodeRemoved p) { on("onAppEvent", p); }
        public void onAssetEvent(IntPair p) { on("onAssetEvent", p); }
        public void onCapabilityChanged(CapabilityChanged p) { on("onCapabilityChanged", p); }
        public void onCapabilityEvent(CapabilityEvent p) { on("onCapabilityEvent", p); }
        public void onChannelClosed(ChannelClose p) { on("onChannelClosed", p); }
        public void onChannelEvent(ChannelEvent p) { on("onChannelEvent", p); }
        public void onChannelOpened(ChannelOpened p) { on("onChannelOpened", p); }
        public void onChannelRequest(DataItemRequest p) { on("onChannelRequest", p); }
        public void onChannelRequested(ChannelRequest p) { on("onChannelRequested", p); }
        public void onClockEvent(ClockEvent p) { on("onClockEvent", p); }
        public void onConfigChanged(ConfigEvent p) { on("onConfigChanged", p); }
        public void onConfigEvent(ConnectionConfigs p) { on("onConfigEvent", p); }
        public void onConfigUpdate(DataItemEvent p) { on("onConfigUpdate", p); }
        public void onConnectionChanged(ConnectionRequest p) { on("onConnectionChanged", p); }
        public void onConnectionEvent(ConnectionEvent p) { on("onConnectionEvent", p); }
        public void onConnectionNotified(ConnectionEvent p) { on("onConnectionNotified", p); }
        public void onCountChanged(CountValue p) { on("onCountChanged", p); }
        public void onDataChanged(DataHolder p) { on("onDataChanged", p); }
        public void onDataEvent(DataEvent p) { on("onDataEvent", p); }
        public void onEventReceived(ChannelInfo p) { on("onEventReceived", p); }
        public void onFileEvent(ErrorEvent p) { on("onFileEvent", p); }
        public void onFileReceived(FileEvent p) { on("onFileReceived", p); }
        public void onListenerEvent(ListenerEvent p) { on("onListenerEvent", p); }
        public void onLocalNodeEvent(LocalNodeEvent p) { on("onLocalNodeEvent", p); }
        public void onMessage(MessageEvent p) { on("onMessage", p); }
        public void onMessageEvent(MessageRequest p) { on("onMessageEvent", p); }
        public void onNodeEvent(NodeEvent p) { on("onNodeEvent", p); }
        public void onNodeInfo(NodeInfo p) { on("onNodeInfo", p); }
        public void onPeerChanged(PeerEvent p) { on("onPeerChanged", p); }
        public void onReceiverEvent(ReceiverEvent p) { on("onReceiverEvent", p); }
        public void onResultPayload(ResultPayload p) { on("onResultPayload", p); }
        public void onServiceEvent(ServiceEvent p) { on("onServiceEvent", p); }
        public void onServiceRequest(ServiceRequest p) { on("onServiceRequest", p); }
        public void onStatus(Status p) { on("onStatus", p); }
        public void onStatusEvent(IdAndListHolder p) { on("onStatusEvent", p); }
        public void onStatusUpdate(StatusEvent p) { on("onStatusUpdate", p); }
        public void onSubscription(SubscriptionEvent p) { on("onSubscription", p); }
        public void onSyncRequest(SyncRequest p) { on("onSyncRequest", p); }
        public void onTimedEvent(AssetEvent p) { on("onTimedEvent", p); }
        public void onTimedPayload(TimedPayload p) { on("onTimedPayload", p); }
    }

    /**
     * JUnit builds a new test instance for each test method, so every test starts with a fresh
     * recorder and an empty reply parcel. Within one test, successive sends share both.
     */
    private final Recorder recorder = new Recorder();
    private final Parcel reply = Parcel.obtain();

    /** Sends the payload under the code, as a binder call carries it: a presence flag, then the object. */
    private boolean send(int code, Parcelable payload) {
        Parcel data = Parcel.obtain();
        data.writeInt(1);
        payload.writeToParcel(data, 0);
        // Rewound so that the stub reads from the presence flag onward.
        data.setDataPosition(0);
        // Flags 0 make an ordinary two-way call. The tests expect true when the code is handled
        // and false otherwise.
        return recorder.zza(code, data, reply, 0);
    }

    private void assertReplied() {
        reply.setDataPosition(0);
        // readException throws if the reply starts with an exception record. The size check then
        // requires that nothing follows the no-exception marker.
        reply.readException();
        assertEquals(reply.dataSize(), reply.dataPosition());
    }

    @Test
    public void decodesThePayloadOfItsCodeForTheMatchingHandler() {
        // Code 13 must reach onConfigEvent with the ConnectionConfigs decoded, including its
        // nested configuration array.
        assertTrue(send(13, new ConnectionConfigs(3, new ConnectionConfiguration[] {
                new ConnectionConfiguration("Watch", "00:11:22:33:44:55")})));
        assertEquals("onConfigEvent", recorder.handler);
        ConnectionConfigs configs = (ConnectionConfigs) recorder.payload;
        assertEquals(3, configs.code);
        assertEquals("Watch", configs.configurations[0].getName());
        assertReplied();
    }

    @Test
    public void pairsCodesWithHandlersAsTheStubSays() {
        // Payload values are distinct, such as 4 and 5, so a decoder that swapped or dropped
        // fields would fail the checks.
        assertTrue(send(6, new IntPair(4, 5)));
        assertEquals("onAssetEvent", recorder.handler);
        assertEquals(5, ((IntPair) recorder.payload).second);

        assertTrue(send(14, new ResultPayload(2, new StringTriple("a", "b", "c"))));
        assertEquals("onResultPayload", recorder.handler);
        assertEquals("c", ((ResultPayload) recorder.payload).triple.third);

        // onConnectionEvent and onConnectionNotified both take a ConnectionEvent, so only the code
        // tells them apart; 16 must reach onConnectionNotified.
        assertTrue(send(16, new ConnectionEvent()));
        assertEquals("onConnectionNotified", recorder.handler);

        assertTrue(send(37, new NodeRemoved()));
        assertEquals("onAppEvent", recorder.handler);

        // Status comes from the common API package rather than wearable.internal, so this also
        // covers a payload type from outside that package.
        assertTrue(send(11, new Status(8, "interrupted")));
        assertEquals("onStatus", recorder.handler);
        assertEquals(8, ((Status) recorder.payload).getStatusCode());
    }

    @Test
    public void answersFalseToAnUnknownCode() {
        Parcel data = Parcel.obtain();
        data.writeInt(1);
        new CountValue(9).writeToParcel(data, 0);
        data.setDataPosition(0);

        // With code 21 the stub must answer false and touch nothing: no handler runs, and the data
        // position stays at 0, so nothing was read. The reply also stays empty.
        assertFalse(recorder.zza(21, data, reply, 0));
        assertEquals(null, recorder.handler);
        assertEquals(0, data.dataPosition());
        assertEquals(0, reply.dataSize());
    }
}

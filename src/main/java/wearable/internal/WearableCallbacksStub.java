package wearable.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.wearable.b0_2;
import com.google.android.gms.internal.wearable.z0_2;

/**
 * Callbacks invoked from operations.
 */
public abstract class WearableCallbacksStub extends b0_2 implements WearableCallbacks {
  public WearableCallbacksStub() {
    // This is the IWearableCallbacks name, separate from the IWearableListener name that
    // WearableListenerProxy passes to its own superclass.
    super("com.google.android.gms.wearable.internal.IWearableCallbacks");
  }

  /**
   * Returns true once a known code's payload has been handled and the reply written. Returns false
   * for any other code.
   */
  @Override
  public final boolean a(int code, Parcel data, Parcel reply, int flags) {
    // Codes are not contiguous: 1, 21, 24, 25, 31 to 33, 44 and 45 have no case and fall to
    // default. Each code fixes which type is read from data, so a code's number and its type
    // cannot change on one side alone.
    switch (code) {
      case 2:
        ChannelEvent channelEvent = (ChannelEvent) z0_2.a(data, ChannelEvent.CREATOR);
        z0_2.b(data);
        onChannelEvent(channelEvent);
        // writeNoException runs only after the handler returns, so a handler that throws leaves no
        // reply header for that call.
        reply.writeNoException();
        return true;
      case 3:
        NodeInfo nodeInfo = (NodeInfo) z0_2.a(data, NodeInfo.CREATOR);
        z0_2.b(data);
        onNodeInfo(nodeInfo);
        reply.writeNoException();
        return true;
      case 4:
        DataItemEvent dataItemEvent = (DataItemEvent) z0_2.a(data, DataItemEvent.CREATOR);
        z0_2.b(data);
        onConfigUpdate(dataItemEvent);
        reply.writeNoException();
        return true;
      case 5:
        // Besides Status, DataHolder is the only payload type here that comes from the common
        // library rather than this package.
        DataHolder dataHolder = (DataHolder) z0_2.a(data, DataHolder.CREATOR);
        z0_2.b(data);
        onDataChanged(dataHolder);
        reply.writeNoException();
        return true;
      case 6:
        // Code 6 decodes an IntPair for onAssetEvent; pairings follow these cases, not the handler
        // names.
        IntPair intPair = (IntPair) z0_2.a(data, IntPair.CREATOR);
        z0_2.b(data);
        onAssetEvent(intPair);
        reply.writeNoException();
        return true;
      case 7:
        MessageEvent messageEvent = (MessageEvent) z0_2.a(data, MessageEvent.CREATOR);
        z0_2.b(data);
        onMessage(messageEvent);
        reply.writeNoException();
        return true;
      case 8:
        CapabilityEvent capabilityEvent = (CapabilityEvent) z0_2.a(data, CapabilityEvent.CREATOR);
        z0_2.b(data);
        onCapabilityEvent(capabilityEvent);
        reply.writeNoException();
        return true;
      case 9:
        ChannelInfo channelInfo = (ChannelInfo) z0_2.a(data, ChannelInfo.CREATOR);
        z0_2.b(data);
        onEventReceived(channelInfo);
        reply.writeNoException();
        return true;
      case 10:
        IdAndListHolder idAndListHolder = (IdAndListHolder) z0_2.a(data, IdAndListHolder.CREATOR);
        z0_2.b(data);
        onStatusEvent(idAndListHolder);
        reply.writeNoException();
        return true;
      case 11:
        Status status = (Status) z0_2.a(data, Status.CREATOR);
        z0_2.b(data);
        onStatus(status);
        reply.writeNoException();
        return true;
      case 12:
        FileEvent fileEvent = (FileEvent) z0_2.a(data, FileEvent.CREATOR);
        z0_2.b(data);
        onFileReceived(fileEvent);
        reply.writeNoException();
        return true;
      case 13:
        ConnectionConfigs connectionConfigs = (ConnectionConfigs) z0_2.a(data, ConnectionConfigs.CREATOR);
        z0_2.b(data);
        onConfigEvent(connectionConfigs);
        reply.writeNoException();
        return true;
      case 14:
        ResultPayload resultPayload = (ResultPayload) z0_2.a(data, ResultPayload.CREATOR);
        z0_2.b(data);
        onResultPayload(resultPayload);
        reply.writeNoException();
        return true;
      // The braces give cases 15 and 16 their own scopes, so both can declare connectionEvent.
      case 15: {
        ConnectionEvent connectionEvent = (ConnectionEvent) z0_2.a(data, ConnectionEvent.CREATOR);
        z0_2.b(data);
        onConnectionEvent(connectionEvent);
        reply.writeNoException();
        return true;
      }
      // This is the same payload type as code 15; only the code decides between onConnectionEvent
      // and onConnectionNotified.
      case 16: {
        ConnectionEvent connectionEvent = (ConnectionEvent) z0_2.a(data, ConnectionEvent.CREATOR);
        z0_2.b(data);
        onConnectionNotified(connectionEvent);
        reply.writeNoException();
        return true;
      }
      case 17:
        NodeEvent nodeEvent = (NodeEvent) z0_2.a(data, NodeEvent.CREATOR);
        z0_2.b(data);
        onNodeEvent(nodeEvent);
        reply.writeNoException();
        return true;
      case 18:
        DataEvent dataEvent = (DataEvent) z0_2.a(data, DataEvent.CREATOR);
        z0_2.b(data);
        onDataEvent(dataEvent);
        reply.writeNoException();
        return true;
      case 19:
        CountValue countValue = (CountValue) z0_2.a(data, CountValue.CREATOR);
        z0_2.b(data);
        onCountChanged(countValue);
        reply.writeNoException();
        return true;
      case 20:
        ChannelRequest channelRequest = (ChannelRequest) z0_2.a(data, ChannelRequest.CREATOR);
        z0_2.b(data);
        onChannelRequested(channelRequest);
        reply.writeNoException();
        return true;
      case 22:
        SyncRequest syncRequest = (SyncRequest) z0_2.a(data, SyncRequest.CREATOR);
        z0_2.b(data);
        onSyncRequest(syncRequest);
        reply.writeNoException();
        return true;
      case 23:
        // Code 23 decodes an AssetEvent for onTimedEvent; the TimedPayload arrives with code 27.
        AssetEvent assetEvent = (AssetEvent) z0_2.a(data, AssetEvent.CREATOR);
        z0_2.b(data);
        onTimedEvent(assetEvent);
        reply.writeNoException();
        return true;
      case 26:
        PeerEvent peerEvent = (PeerEvent) z0_2.a(data, PeerEvent.CREATOR);
        z0_2.b(data);
        onPeerChanged(peerEvent);
        reply.writeNoException();
        return true;
      case 27:
        TimedPayload timedPayload = (TimedPayload) z0_2.a(data, TimedPayload.CREATOR);
        z0_2.b(data);
        onTimedPayload(timedPayload);
        reply.writeNoException();
        return true;
      case 28:
        ConfigEvent configEvent = (ConfigEvent) z0_2.a(data, ConfigEvent.CREATOR);
        z0_2.b(data);
        onConfigChanged(configEvent);
        reply.writeNoException();
        return true;
      case 29:
        ServiceEvent serviceEvent = (ServiceEvent) z0_2.a(data, ServiceEvent.CREATOR);
        z0_2.b(data);
        onServiceEvent(serviceEvent);
        reply.writeNoException();
        return true;
      case 30:
        StatusEvent statusEvent = (StatusEvent) z0_2.a(data, StatusEvent.CREATOR);
        z0_2.b(data);
        onStatusUpdate(statusEvent);
        reply.writeNoException();
        return true;
      case 34:
        ChannelClose channelClose = (ChannelClose) z0_2.a(data, ChannelClose.CREATOR);
        z0_2.b(data);
        onChannelClosed(channelClose);
        reply.writeNoException();
        return true;
      case 35:
        ConnectionRequest connectionRequest = (ConnectionRequest) z0_2.a(data, ConnectionRequest.CREATOR);
        z0_2.b(data);
        onConnectionChanged(connectionRequest);
        reply.writeNoException();
        return true;
      case 36:
        MessageRequest messageRequest = (MessageRequest) z0_2.a(data, MessageRequest.CREATOR);
        z0_2.b(data);
        onMessageEvent(messageRequest);
        reply.writeNoException();
        return true;
      case 37:
        // Code 37 decodes a NodeRemoved and passes it to onAppEvent, while the AppEvent itself
        // arrives with code 38.
        NodeRemoved nodeRemoved = (NodeRemoved) z0_2.a(data, NodeRemoved.CREATOR);
        z0_2.b(data);
        onAppEvent(nodeRemoved);
        reply.writeNoException();
        return true;
      case 38:
        AppEvent appEvent = (AppEvent) z0_2.a(data, AppEvent.CREATOR);
        z0_2.b(data);
        onAppChanged(appEvent);
        reply.writeNoException();
        return true;
      case 39:
        ReceiverEvent receiverEvent = (ReceiverEvent) z0_2.a(data, ReceiverEvent.CREATOR);
        z0_2.b(data);
        onReceiverEvent(receiverEvent);
        reply.writeNoException();
        return true;
      case 40:
        ChannelOpened channelOpened = (ChannelOpened) z0_2.a(data, ChannelOpened.CREATOR);
        z0_2.b(data);
        onChannelOpened(channelOpened);
        reply.writeNoException();
        return true;
      case 41:
        CapabilityChanged capabilityChanged = (CapabilityChanged) z0_2.a(data, CapabilityChanged.CREATOR);
        z0_2.b(data);
        onCapabilityChanged(capabilityChanged);
        reply.writeNoException();
        return true;
      case 42:
        LocalNodeEvent localNodeEvent = (LocalNodeEvent) z0_2.a(data, LocalNodeEvent.CREATOR);
        z0_2.b(data);
        onLocalNodeEvent(localNodeEvent);
        reply.writeNoException();
        return true;
      case 43:
        SubscriptionEvent subscriptionEvent = (SubscriptionEvent) z0_2.a(data, SubscriptionEvent.CREATOR);
        z0_2.b(data);
        onSubscription(subscriptionEvent);
        reply.writeNoException();
        return true;
      case 46:
        ClockEvent clockEvent = (ClockEvent) z0_2.a(data, ClockEvent.CREATOR);
        z0_2.b(data);
        onClockEvent(clockEvent);
        reply.writeNoException();
        return true;
      case 47:
        // Code 47 decodes a DataItemRequest for onChannelRequest; the ChannelRequest arrives with
        // code 20, for onChannelRequested.
        DataItemRequest dataItemRequest = (DataItemRequest) z0_2.a(data, DataItemRequest.CREATOR);
        z0_2.b(data);
        onChannelRequest(dataItemRequest);
        reply.writeNoException();
        return true;
      case 48:
        // Code 48 decodes an ErrorEvent and passes it to onFileEvent; the FileEvent arrives with
        // code 12.
        ErrorEvent errorEvent = (ErrorEvent) z0_2.a(data, ErrorEvent.CREATOR);
        z0_2.b(data);
        onFileEvent(errorEvent);
        reply.writeNoException();
        return true;
      case 49:
        ListenerEvent listenerEvent = (ListenerEvent) z0_2.a(data, ListenerEvent.CREATOR);
        z0_2.b(data);
        onListenerEvent(listenerEvent);
        reply.writeNoException();
        return true;
      case 50:
        ServiceRequest serviceRequest = (ServiceRequest) z0_2.a(data, ServiceRequest.CREATOR);
        z0_2.b(data);
        onServiceRequest(serviceRequest);
        reply.writeNoException();
        return true;
      // Unknown codes return false without reading data or writing to reply.
      default:
        return false;
    }
  }
}

/*
 * Receives Binder transactions on the callback side and turns each one into a typed method call.
 * The zza override switches on the transaction code and reads one argument from the incoming
 * parcel with that type's CREATOR. It then calls zzc.zzb on the parcel, invokes the matching
 * abstract WearableCallbacks method, and writes a success reply. Subclasses supply the callback
 * bodies. The class declares no fields, so each transaction is handled without reference to
 * earlier ones.
 */
package wearable.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.internal.common.zzb;
import com.google.android.gms.internal.common.zzc;

/**
 * Callbacks invoked from operations.
 */
public abstract class WearableCallbacksStub extends zzb implements WearableCallbacks {
  /**
   * Takes no arguments. Its only setup is handing the fixed interface name string to the
   * superclass.
   */
  public WearableCallbacksStub() {
    super("com.google.android.gms.wearable.internal.IWearableCallbacks");
  }

  @Override
  public final boolean zza(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
      case 2:
        // The cast expects the object built with ChannelEvent.CREATOR. A non-null object of
        // another type would throw ClassCastException before any callback runs.
        ChannelEvent channelEvent = (ChannelEvent) zzc.zza(data, ChannelEvent.CREATOR);
        // zzc.zzb is called on the incoming parcel after the argument is read and before the
        // callback runs, and every case keeps this order.
        zzc.zzb(data);
        // The callback runs synchronously inside zza. If it throws, the writeNoException call
        // below is never reached.
        onChannelEvent(channelEvent);
        // writeNoException marks the reply as a normal return with nothing after it, since no
        // callback returns a value.
        reply.writeNoException();
        return true;
      case 3:
        NodeInfo nodeInfo = (NodeInfo) zzc.zza(data, NodeInfo.CREATOR);
        zzc.zzb(data);
        onNodeInfo(nodeInfo);
        reply.writeNoException();
        return true;
      case 4:
        DataItemEvent dataItemEvent = (DataItemEvent) zzc.zza(data, DataItemEvent.CREATOR);
        zzc.zzb(data);
        onConfigUpdate(dataItemEvent);
        reply.writeNoException();
        return true;
      case 5:
        // DataHolder comes from the common data library rather than this package, but it is
        // decoded the same way through its own CREATOR.
        DataHolder dataHolder = (DataHolder) zzc.zza(data, DataHolder.CREATOR);
        zzc.zzb(data);
        onDataChanged(dataHolder);
        reply.writeNoException();
        return true;
      case 6:
        IntPair intPair = (IntPair) zzc.zza(data, IntPair.CREATOR);
        zzc.zzb(data);
        onAssetEvent(intPair);
        reply.writeNoException();
        return true;
      case 7:
        MessageEvent messageEvent = (MessageEvent) zzc.zza(data, MessageEvent.CREATOR);
        zzc.zzb(data);
        onMessage(messageEvent);
        reply.writeNoException();
        return true;
      case 8:
        CapabilityEvent capabilityEvent = (CapabilityEvent) zzc.zza(data, CapabilityEvent.CREATOR);
        zzc.zzb(data);
        onCapabilityEvent(capabilityEvent);
        reply.writeNoException();
        return true;
      case 9:
        // Code 9 delivers a ChannelInfo to onEventReceived. Method names do not track argument
        // types here, so read this switch when adding or changing a code.
        ChannelInfo channelInfo = (ChannelInfo) zzc.zza(data, ChannelInfo.CREATOR);
        zzc.zzb(data);
        onEventReceived(channelInfo);
        reply.writeNoException();
        return true;
      case 10:
        IdAndListHolder idAndListHolder = (IdAndListHolder) zzc.zza(data, IdAndListHolder.CREATOR);
        zzc.zzb(data);
        onStatusEvent(idAndListHolder);
        reply.writeNoException();
        return true;
      case 11:
        // Status is the common API status type, delivered on its own by code 11.
        Status status = (Status) zzc.zza(data, Status.CREATOR);
        zzc.zzb(data);
        onStatus(status);
        reply.writeNoException();
        return true;
      case 12:
        FileEvent fileEvent = (FileEvent) zzc.zza(data, FileEvent.CREATOR);
        zzc.zzb(data);
        onFileReceived(fileEvent);
        reply.writeNoException();
        return true;
      case 13:
        ConnectionConfigs connectionConfigs = (ConnectionConfigs) zzc.zza(data, ConnectionConfigs.CREATOR);
        zzc.zzb(data);
        onConfigEvent(connectionConfigs);
        reply.writeNoException();
        return true;
      case 14:
        ResultPayload resultPayload = (ResultPayload) zzc.zza(data, ResultPayload.CREATOR);
        zzc.zzb(data);
        onResultPayload(resultPayload);
        reply.writeNoException();
        return true;
      // Codes 15 and 16 both carry a ConnectionEvent and differ only in which callback they reach.
      // The braces give each case its own scope, so both can declare a local named
      // connectionEvent.
      case 15: {
        ConnectionEvent connectionEvent = (ConnectionEvent) zzc.zza(data, ConnectionEvent.CREATOR);
        zzc.zzb(data);
        onConnectionEvent(connectionEvent);
        reply.writeNoException();
        return true;
      }
      case 16: {
        // Uses the same decoding as code 15, but is routed to onConnectionNotified.
        ConnectionEvent connectionEvent = (ConnectionEvent) zzc.zza(data, ConnectionEvent.CREATOR);
        zzc.zzb(data);
        onConnectionNotified(connectionEvent);
        reply.writeNoException();
        return true;
      }
      case 17:
        NodeEvent nodeEvent = (NodeEvent) zzc.zza(data, NodeEvent.CREATOR);
        zzc.zzb(data);
        onNodeEvent(nodeEvent);
        reply.writeNoException();
        return true;
      case 18:
        DataEvent dataEvent = (DataEvent) zzc.zza(data, DataEvent.CREATOR);
        zzc.zzb(data);
        onDataEvent(dataEvent);
        reply.writeNoException();
        return true;
      case 19:
        CountValue countValue = (CountValue) zzc.zza(data, CountValue.CREATOR);
        zzc.zzb(data);
        onCountChanged(countValue);
        reply.writeNoException();
        return true;
      case 20:
        ChannelRequest channelRequest = (ChannelRequest) zzc.zza(data, ChannelRequest.CREATOR);
        zzc.zzb(data);
        onChannelRequested(channelRequest);
        reply.writeNoException();
        return true;
      case 22:
        SyncRequest syncRequest = (SyncRequest) zzc.zza(data, SyncRequest.CREATOR);
        zzc.zzb(data);
        onSyncRequest(syncRequest);
        reply.writeNoException();
        return true;
      case 23:
        AssetEvent assetEvent = (AssetEvent) zzc.zza(data, AssetEvent.CREATOR);
        zzc.zzb(data);
        // Code 23 carries an AssetEvent yet reaches onTimedEvent, while code 6 carries an IntPair
        // that reaches onAssetEvent. The argument type, not the method name, shows what data
        // arrives.
        onTimedEvent(assetEvent);
        reply.writeNoException();
        return true;
      case 26:
        PeerEvent peerEvent = (PeerEvent) zzc.zza(data, PeerEvent.CREATOR);
        zzc.zzb(data);
        onPeerChanged(peerEvent);
        reply.writeNoException();
        return true;
      case 27:
        TimedPayload timedPayload = (TimedPayload) zzc.zza(data, TimedPayload.CREATOR);
        zzc.zzb(data);
        onTimedPayload(timedPayload);
        reply.writeNoException();
        return true;
      case 28:
        ConfigEvent configEvent = (ConfigEvent) zzc.zza(data, ConfigEvent.CREATOR);
        zzc.zzb(data);
        onConfigChanged(configEvent);
        reply.writeNoException();
        return true;
      case 29:
        ServiceEvent serviceEvent = (ServiceEvent) zzc.zza(data, ServiceEvent.CREATOR);
        zzc.zzb(data);
        onServiceEvent(serviceEvent);
        reply.writeNoException();
        return true;
      case 30:
        StatusEvent statusEvent = (StatusEvent) zzc.zza(data, StatusEvent.CREATOR);
        zzc.zzb(data);
        onStatusUpdate(statusEvent);
        reply.writeNoException();
        return true;
      case 34:
        ChannelClose channelClose = (ChannelClose) zzc.zza(data, ChannelClose.CREATOR);
        zzc.zzb(data);
        onChannelClosed(channelClose);
        reply.writeNoException();
        return true;
      case 35:
        ConnectionRequest connectionRequest = (ConnectionRequest) zzc.zza(data, ConnectionRequest.CREATOR);
        zzc.zzb(data);
        onConnectionChanged(connectionRequest);
        reply.writeNoException();
        return true;
      case 36:
        MessageRequest messageRequest = (MessageRequest) zzc.zza(data, MessageRequest.CREATOR);
        zzc.zzb(data);
        onMessageEvent(messageRequest);
        reply.writeNoException();
        return true;
      case 37:
        NodeRemoved nodeRemoved = (NodeRemoved) zzc.zza(data, NodeRemoved.CREATOR);
        zzc.zzb(data);
        // Code 37 passes a NodeRemoved to onAppEvent, and code 38 passes an AppEvent to
        // onAppChanged.
        onAppEvent(nodeRemoved);
        reply.writeNoException();
        return true;
      case 38:
        AppEvent appEvent = (AppEvent) zzc.zza(data, AppEvent.CREATOR);
        zzc.zzb(data);
        onAppChanged(appEvent);
        reply.writeNoException();
        return true;
      case 39:
        ReceiverEvent receiverEvent = (ReceiverEvent) zzc.zza(data, ReceiverEvent.CREATOR);
        zzc.zzb(data);
        onReceiverEvent(receiverEvent);
        reply.writeNoException();
        return true;
      case 40:
        ChannelOpened channelOpened = (ChannelOpened) zzc.zza(data, ChannelOpened.CREATOR);
        zzc.zzb(data);
        onChannelOpened(channelOpened);
        reply.writeNoException();
        return true;
      case 41:
        CapabilityChanged capabilityChanged = (CapabilityChanged) zzc.zza(data, CapabilityChanged.CREATOR);
        zzc.zzb(data);
        onCapabilityChanged(capabilityChanged);
        reply.writeNoException();
        return true;
      case 42:
        LocalNodeEvent localNodeEvent = (LocalNodeEvent) zzc.zza(data, LocalNodeEvent.CREATOR);
        zzc.zzb(data);
        onLocalNodeEvent(localNodeEvent);
        reply.writeNoException();
        return true;
      case 43:
        SubscriptionEvent subscriptionEvent = (SubscriptionEvent) zzc.zza(data, SubscriptionEvent.CREATOR);
        zzc.zzb(data);
        onSubscription(subscriptionEvent);
        reply.writeNoException();
        return true;
      case 46:
        ClockEvent clockEvent = (ClockEvent) zzc.zza(data, ClockEvent.CREATOR);
        zzc.zzb(data);
        onClockEvent(clockEvent);
        reply.writeNoException();
        return true;
      case 47:
        DataItemRequest dataItemRequest = (DataItemRequest) zzc.zza(data, DataItemRequest.CREATOR);
        zzc.zzb(data);
        // Code 47 passes a DataItemRequest to onChannelRequest, unlike code 20, which sends a
        // ChannelRequest to onChannelRequested.
        onChannelRequest(dataItemRequest);
        reply.writeNoException();
        return true;
      case 48:
        // Code 48 decodes an ErrorEvent and hands it to onFileEvent, whereas code 12 sends a
        // FileEvent to onFileReceived.
        ErrorEvent errorEvent = (ErrorEvent) zzc.zza(data, ErrorEvent.CREATOR);
        zzc.zzb(data);
        onFileEvent(errorEvent);
        reply.writeNoException();
        return true;
      case 49:
        ListenerEvent listenerEvent = (ListenerEvent) zzc.zza(data, ListenerEvent.CREATOR);
        zzc.zzb(data);
        onListenerEvent(listenerEvent);
        reply.writeNoException();
        return true;
      case 50:
        ServiceRequest serviceRequest = (ServiceRequest) zzc.zza(data, ServiceRequest.CREATOR);
        zzc.zzb(data);
        onServiceRequest(serviceRequest);
        reply.writeNoException();
        return true;
      // Unlisted codes leave the data unread and the reply empty.
      default:
        return false;
    }
  }
}

/*
 * Declares the Binder callback surface for wearable operations, with one method per event, each
 * taking a single parcelable argument. WearableCallbacksStub decodes incoming transactions and
 * sends each code to one of these methods. The link between a method and its data is therefore set
 * by the transaction code in that switch, not by matching names.
 */
package wearable.internal;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * Callbacks invoked from operations.
 */
public interface WearableCallbacks extends IInterface {
  void onAppChanged(AppEvent appEvent);

  void onAppEvent(NodeRemoved nodeRemoved);

  void onAssetEvent(IntPair intPair);

  void onCapabilityChanged(CapabilityChanged capabilityChanged);

  void onCapabilityEvent(CapabilityEvent capabilityEvent);

  void onChannelClosed(ChannelClose channelClose);

  void onChannelEvent(ChannelEvent channelEvent);

  void onChannelOpened(ChannelOpened channelOpened);

  void onChannelRequest(DataItemRequest dataItemRequest);

  void onChannelRequested(ChannelRequest channelRequest);

  void onClockEvent(ClockEvent clockEvent);

  void onConfigChanged(ConfigEvent configEvent);

  void onConfigEvent(ConnectionConfigs connectionConfigs);

  void onConfigUpdate(DataItemEvent dataItemEvent);

  void onConnectionChanged(ConnectionRequest connectionRequest);

  void onConnectionEvent(ConnectionEvent connectionEvent);

  /**
   * Receives the same ConnectionEvent type as onConnectionEvent. Only the transaction code, 16
   * instead of 15, tells the two apart.
   */
  void onConnectionNotified(ConnectionEvent connectionEvent);

  void onCountChanged(CountValue countValue);

  /**
   * This is the only callback taking a DataHolder, and it is delivered by code 5.
   */
  void onDataChanged(DataHolder dataHolder);

  void onDataEvent(DataEvent dataEvent);

  void onEventReceived(ChannelInfo channelInfo);

  /**
   * Takes an ErrorEvent delivered by code 48, while onFileReceived takes a FileEvent from code 12.
   */
  void onFileEvent(ErrorEvent errorEvent);

  void onFileReceived(FileEvent fileEvent);

  void onListenerEvent(ListenerEvent listenerEvent);

  void onLocalNodeEvent(LocalNodeEvent localNodeEvent);

  void onMessage(MessageEvent messageEvent);

  void onMessageEvent(MessageRequest messageRequest);

  void onNodeEvent(NodeEvent nodeEvent);

  void onNodeInfo(NodeInfo nodeInfo);

  void onPeerChanged(PeerEvent peerEvent);

  void onReceiverEvent(ReceiverEvent receiverEvent);

  void onResultPayload(ResultPayload resultPayload);

  void onServiceEvent(ServiceEvent serviceEvent);

  void onServiceRequest(ServiceRequest serviceRequest);

  /**
   * Receives a plain Status, delivered by code 11.
   */
  void onStatus(Status status);

  void onStatusEvent(IdAndListHolder idAndListHolder);

  void onStatusUpdate(StatusEvent statusEvent);

  void onSubscription(SubscriptionEvent subscriptionEvent);

  void onSyncRequest(SyncRequest syncRequest);

  void onTimedEvent(AssetEvent assetEvent);

  void onTimedPayload(TimedPayload timedPayload);
}

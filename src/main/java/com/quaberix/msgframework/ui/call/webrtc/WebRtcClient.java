/*
 * Runs one-to-one WebRTC audio/video calls on Android, with offers, answers, ICE candidates and
 * call-control messages carried as JSON over the socket owned by WebSocketManager. The outgoing
 * path is call(): it frees any old peer, takes a slot, builds a Peer, attaches the local stream
 * and creates an offer, which Peer.onCreateSuccess sends through sendMessage. On the incoming
 * path, OfferReceivedCommand stores the offer and answer() applies it and creates the answer. The
 * static peers map, endPoints slots, candidate buffers and listener are shared by the static
 * Command handlers and the instance methods. setListener with parameters must run before
 * setCamera, which reads pcParams and builds the localMS that call and answer attach.
 */
package com.quaberix.msgframework.ui.call.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WebRtcClient {

    private static final String TAG = "testtest";

    /**
     * Static, so each new WebRtcClient replaces the listener from the previous one; the
     * constructor also hands it to WebSocketManager.
     */
    public static WebSocketManager.WebSocketConnectionListener listener;
    /**
     * Static so that the static sendMessage can reach the socket. It is null until the first
     * constructor runs, and until then sendMessage's catch swallows the failure and the message is
     * dropped.
     */
    private static WebSocketManager webSocketManager;
    public static final int MAX_PEER = 1;
    /**
     * endPoints[i] is true while slot i belongs to a peer; findEndPoint scans it and
     * addPeer/removePeer/onDestroy set and clear it.
     */
    public static boolean[] endPoints = new boolean[MAX_PEER];

    /**
     * Keyed by the remote user id that appears as "dst" in outgoing messages; static, so all
     * commands and instances see the same peers.
     */
    public static HashMap<String, Peer> peers = new HashMap<>();
    public PeerConnectionFactory factory;
    /**
     * Command handlers call this without a null check, so it must be set before any signaling
     * message is handled; only removePeer guards against null.
     */
    public static RtcListener mListener;
    public MediaStream localMS;
    public PeerConnectionParameters pcParams;
    private VideoCapturerAndroid videoCapturer;
    public VideoSource videoSource;
    public AudioSource audioSource;

    public LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();

    /**
     * Shared by every PeerConnection, offer and answer; each WebRtcClient construction appends the
     * three constraint pairs again.
     */
    public static MediaConstraints pcConstraints = new MediaConstraints();

    /**
     * Handler for one incoming signaling message: peerId is the sender and payload the message's
     * payload object.
     */
    public interface Command {

        void execute(String peerId, JSONObject payload) throws JSONException;

    }

    /**
     * Remote ICE candidates that arrived before the remote description was set;
     * CreateAnswerCommand replays and clears them.
     */
    private static List<JSONObject> candidates = new ArrayList<>();
    /**
     * Local ICE candidates gathered before the remote description was set; SetRemoteSDPCommand
     * sends and clears them, and call() clears leftovers from an earlier call.
     */
    private static List<JSONObject> candidatesTest = new ArrayList<>();

    public WebSocketManager getWebSocketManager() {
        return webSocketManager;
    }

    /**
     * Teardown handlers here and below follow one pattern: removePeer closes the connection, frees
     * the slot and reports onRemoveRemoteStream, then one listener callback names the reason. An
     * unknown peerId makes removePeer a no-op, but the listener is still called.
     */
    public static class CallCancelledCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload) {
            Utility.log("CallCancelledCommand");
            Peer peer = peers.get(peerId);
            removePeer(peerId);
            mListener.onCallCancelled();
        }
    }

    /**
     * The callee reported busy; the peer is dropped and the listener gets its id.
     */
    public static class BusyReceivedCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload) {
            Utility.log("BusyReceivedCommand");
            Peer peer = peers.get(peerId);
            removePeer(peerId);
            mListener.onBusy(peerId);
        }
    }

    /**
     * The remote side hung up; treated the same as a local disconnect in
     * Peer.onIceConnectionChange.
     */
    public static class EndCallCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload) {
            Utility.log("CallRejectedCommand");
            Peer peer = peers.get(peerId);
            removePeer(peerId);
            mListener.onVideoConversationEnded();
        }
    }

    public static class CallRejectedCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload) {
            Utility.log("CallRejectedCommand");
            Peer peer = peers.get(peerId);
            removePeer(peerId);
            mListener.onCallRejected();
        }
    }

    /**
     * The remote user came online, so an offer is started right away. The peer must already be in
     * peers, as call() leaves it, because CreateOfferCommand dereferences it without a check.
     */
    public static class OnlineReceivedCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload) {
            Utility.log("OnlineReceivedCommand");
            try {
                new CreateOfferCommand().execute(peerId, new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs "ExpireReceivedCommand", but reports onTimeout rather than onExpire.
     */
    public static class TimeoutReceivedCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload) {
            Utility.log("ExpireReceivedCommand");
            Peer peer = peers.get(peerId);
            removePeer(peerId);
            mListener.onTimeout(peerId);
        }
    }

    public static class ExpireReceivedCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload) {
            Utility.log("ExpireReceivedCommand");
            Peer peer = peers.get(peerId);
            removePeer(peerId);
            mListener.onExpire(peerId);
        }
    }

    /**
     * Only stores the offer on the existing peer; nothing is applied until answer() passes it to
     * CreateAnswerCommand. The peer must already exist or the assignment fails.
     */
    public static class OfferReceivedCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload) {
            Utility.log("OfferReceivedCommand");
            Peer peer = peers.get(peerId);

            peer.payload = payload;
        }
    }

    /**
     * Payload shape mirrors Peer.onIceCandidate:
     * {"candidate":{"sdpMid","sdpMLineIndex","candidate"}}. Unknown peers are ignored, and a
     * candidate is applied only once the remote description exists; otherwise it waits in
     * candidates.
     */
    public static class AddIceCandidateCommand implements Command {

        @Override
        public void execute(String peerId, JSONObject payload) throws JSONException {
            Peer peer = peers.get(peerId);
            if (peer == null) return;

            PeerConnection pc = peer.pc;
            if (pc.getRemoteDescription() != null) {

                Log.e(TAG, "AddIceCandidateCommand success");
                JSONObject candidate = payload.getJSONObject("candidate");
                pc.addIceCandidate(new IceCandidate(candidate.getString("sdpMid"), candidate.getInt("sdpMLineIndex"), candidate.getString("candidate")));

            } else {
                // Collect candidates until I set the remote SDP
                candidates.add(payload);
                Log.e(TAG, "AddIceCandidateCommand fail");
            }
        }
    }

    /**
     * Caller side receiving the answer. It adopts the callee's connectionId so later candidates
     * carry it, applies the answer SDP, then flushes the local candidates held back while no
     * remote description existed.
     */
    public static class SetRemoteSDPCommand implements Command {

        @Override
        public void execute(String peerId, JSONObject payload) throws JSONException {
            Utility.log("SetRemoteSDPCommand");
            Peer peer = peers.get(peerId);
            PeerConnection pc = peer.pc;

            peer.connectionId = payload.getString("connectionId");

            JSONObject sdp = payload.getJSONObject("sdp");
            SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm(sdp.getString("type")), sdp.getString("sdp"));
            pc.setRemoteDescription(peer, sessionDescription);

            for (JSONObject candidate : candidatesTest) {
                sendMessage(peerId, "CANDIDATE", candidate);
            }
            candidatesTest.clear();
        }
    }

    /**
     * Callee side: applies the stored offer and asks for an answer, which arrives in
     * Peer.onCreateSuccess and is sent as "ANSWER".
     */
    public static class CreateAnswerCommand implements Command {

        @Override
        public void execute(String peerId, JSONObject payload) throws JSONException {
            Utility.log("CreateAnswerCommand");
            Peer peer = peers.get(peerId);
            PeerConnection pc = peer.pc;

            peer.connectionId = payload.getString("connectionId");

            JSONObject sdp = payload.getJSONObject("sdp");
            SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm(sdp.getString("type")), sdp.getString("sdp"));

            pc.setRemoteDescription(peer, sessionDescription);
            pc.createAnswer(peer, pcConstraints);

            // Buffered remote candidates go back through AddIceCandidateCommand, so each is either
            // applied or buffered again depending on whether the remote description is visible
            // yet.
            for (JSONObject candidate : candidates) {
                new AddIceCandidateCommand().execute(peerId, candidate);
            }
            candidates.clear();
        }
    }

    /**
     * The payload is ignored; the resulting SDP is delivered asynchronously to
     * Peer.onCreateSuccess, which sends it.
     */
    public static class CreateOfferCommand implements Command {
        @Override
        public void execute(String peerId, JSONObject payload) throws JSONException {
            Utility.log("CreateOfferCommand");
            Peer peer = peers.get(peerId);
            peer.pc.createOffer(peer, pcConstraints);
        }
    }

    /**
     * Inner (non-static) class because its constructor uses the enclosing client's factory and
     * iceServers. It is both the SDP observer and the connection observer, so every callback for
     * its pc lands here.
     */
    public class Peer implements SdpObserver, PeerConnection.Observer {
        public String id;
        public String connectionId = "";
        public boolean videoEnabled = true;
        public int endPoint;
        public JSONObject payload;
        public PeerConnection pc;

        /**
         * The PeerConnection is created from whichever factory is current at construction time,
         * with the shared static constraints.
         */
        public Peer(String id, int endPoint, String connectionId) {
            this.pc = factory.createPeerConnection(iceServers, pcConstraints, this);
            this.connectionId = connectionId;
            this.id = id;
            this.endPoint = endPoint;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            try {
                JSONObject payload = new JSONObject();
                JSONObject json = new JSONObject();
                json.put("type", sdp.type.canonicalForm());
                json.put("sdp", sdp.description);
                payload.put("sdp", json);
                // An empty connectionId falls back to a fresh random token on each message without
                // storing it, so two messages sent while it is empty carry different ids.
                payload.put("connectionId", connectionId.length() > 0 ? connectionId : WebSocketManager.randomToken());
                payload.put("browser", "android");
                payload.put("type", "media");
                // Only offers carry the caller's display name, photo URL and video flag; answers
                // do not.
                if (sdp.type.canonicalForm().toUpperCase().contentEquals("OFFER")) {
                    payload.put("VisibleName", MessageApplication.systemWebRTCObject.visibleName);
                    payload.put("PhotoURL", MessageApplication.systemWebRTCObject.photoURL);
                    payload.put("VideoEnabled", videoEnabled);
                }

                // The description is sent before it is applied locally. sendMessage upper-cases
                // the type, so the message goes out as "OFFER" or "ANSWER".
                sendMessage(id, sdp.type.canonicalForm(), payload);
                pc.setLocalDescription(Peer.this, sdp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String s) {
            Utility.log("onCreateFailure -> " + s);
        }

        @Override
        public void onSetFailure(String s) {
            Utility.log("onSetFailure -> " + s);
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Utility.log("onSignalingChange -> " + id + " -> " + signalingState.toString());
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            try {
                Utility.log("onIceConnectionChange -> " + id + " -> " + iceConnectionState.toString());
                mListener.onConnectionChanged(iceConnectionState.toString());
                // Only DISCONNECTED ends the call here: the peer is removed and the listener told
                // the conversation ended. Every state, including this one, is first forwarded as
                // its string name, and any exception from the listener is caught and printed.
                if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    removePeer(id);
                    mListener.onVideoConversationEnded();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            try {
                JSONObject payload = new JSONObject();
                JSONObject json = new JSONObject();
                json.put("sdpMLineIndex", candidate.sdpMLineIndex);
                json.put("sdpMid", candidate.sdpMid);
                json.put("candidate", candidate.sdp);
                payload.put("candidate", json);
                payload.put("type", "media");
                payload.put("connectionId", connectionId.length() > 0 ? connectionId : WebSocketManager.randomToken());
                // Candidates produced before a remote description exists are held in
                // candidatesTest until SetRemoteSDPCommand sends them.
                if (pc.getRemoteDescription() != null) {
                    sendMessage(id, "CANDIDATE", payload);
                } else {
                    candidatesTest.add(payload);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            // The listener gets the slot plus one: slot 0 is reported as 1. removePeer passes the
            // raw slot to onRemoveRemoteStream.
            mListener.onAddRemoteStream(mediaStream, endPoint + 1);
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            // Losing the remote stream tears the peer down without any listener call beyond
            // removePeer's onRemoveRemoteStream.
            removePeer(id);
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    /**
     * UI-side callbacks; the endPoint passed to onAddRemoteStream is one-based, while the one
     * passed to onRemoveRemoteStream is the zero-based slot.
     */
    public interface RtcListener {
        void onLocalStream(MediaStream localStream);

        void onAddRemoteStream(MediaStream remoteStream, int endPoint);

        void onRemoveRemoteStream(int endPoint);

        void onVideoConversationStarted();

        void onCallReceived(String peerId);

        void onCallSent(String peerId);

        void onCallRejected();

        void onVideoConversationEnded();

        void onCallCancelled();

        void onExpire(String peerId);

        void onTimeout(String peerId);

        void onBusy(String peerId);

        void onConnectionChanged(String newStatus);
    }

    /**
     * Initializes WebRTC globals with hardware video acceleration off and creates the first
     * factory. It then creates the socket manager with this client and registers one STUN server
     * and two TURN servers sharing the same credentials.
     */
    public WebRtcClient(Context context, String stunServer, String turnServer1, String turnServer2, String username, String password, String signalingUrl, String userId, WebSocketManager.WebSocketConnectionListener listener) {
        WebRtcClient.listener = listener;
        PeerConnectionFactory.initializeAndroidGlobals(context, true, true, false);
        factory = new PeerConnectionFactory();

        webSocketManager = new WebSocketManager(signalingUrl, userId, context, this, listener);

        iceServers.add(new PeerConnection.IceServer(stunServer));

        iceServers.add(new PeerConnection.IceServer(turnServer1, username, password));

        iceServers.add(new PeerConnection.IceServer(turnServer2, username, password));

        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
    }

    /**
     * Re-initializes the globals with the hardware-acceleration flag from pcParams and replaces
     * the factory, so peers and sources must be created after this call. It also stores the
     * pcParams that setCamera requires.
     */
    public void setListener(RtcListener mListener, Context context, PeerConnectionParameters pcParams) {
        WebRtcClient.mListener = mListener;
        this.pcParams = pcParams;
        PeerConnectionFactory.initializeAndroidGlobals(context, true, true, pcParams.videoCodecHwAcceleration);
        factory = new PeerConnectionFactory();
    }

    public void setListener(RtcListener mListener) {
        WebRtcClient.mListener = mListener;
    }

    /**
     * Every outgoing peer message uses the envelope {dst, TYPE, ProjectID, payload}. Every
     * exception, JSONException included, is caught and printed, so callers never see a failed
     * send.
     */
    public static void sendMessage(final String peerId, String type, JSONObject payload) throws JSONException {
        try {
            JSONObject message = new JSONObject();
            message.put("dst", peerId);
            message.put("type", type.toUpperCase());
            message.put("ProjectID", Config.signalingProjectId);
            message.put("payload", payload);
            webSocketManager.getSocket().send(message.toString());
            Utility.log("send " + message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent without a dst; identifies this device to the signaling server with OSType "2".
     */
    public void register(String projectId, String userId, String visibleName, String pushToken) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", "REGISTER");
            message.put("ProjectID", projectId);
            message.put("UserID", userId);
            message.put("VisibleName", visibleName);
            message.put("PushToken", pushToken);
            message.put("OSType", "2");
            webSocketManager.getSocket().send(message.toString());
            Utility.log("send " + message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries only type and dst, with no ProjectID or payload.
     */
    public void online(String peerId) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", "ONLINE");
            message.put("dst", peerId);
            webSocketManager.getSocket().send(message.toString());
            Utility.log("send " + message.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any existing call is ended first, sending ENDCALL to its peer, which frees the single slot.
     * If no slot is free, findEndPoint returns MAX_PEER and nothing happens. A new random
     * connectionId is generated for each call.
     */
    public void call(String peerId, boolean isVideoCall) {
        endCall();
        candidatesTest.clear();
        int endPoint = findEndPoint();
        if (endPoint != MAX_PEER) {
            Peer peer = addPeer(peerId, endPoint, WebSocketManager.randomToken());
            peer.videoEnabled = isVideoCall;
            try {
                peer.pc.addStream(localMS);
                new CreateOfferCommand().execute(peerId, new JSONObject());
                mListener.onCallSent(peerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the connectionId of the first peer the map iteration yields, or "" when there is
     * none or iteration fails.
     */
    public String getConnectionID() {
        try {
            for (Iterator<Peer> iterator = peers.values().iterator(); iterator.hasNext(); ) {
                Peer peer = iterator.next();
                return peer.connectionId;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Answers every stored peer with its saved offer. If no offer was stored, payload is null, and
     * the resulting exception is caught and printed.
     */
    public void answer() {
        try {
            for (Iterator<Peer> iterator = peers.values().iterator(); iterator.hasNext(); ) {
                Peer peer = iterator.next();
                peer.pc.addStream(localMS);
                new CreateAnswerCommand().execute(peer.id, peer.payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each peer is torn down locally before ENDCALL is sent. Since sendMessage swallows failures,
     * the local side ends even if the message never leaves.
     */
    public void endCall() {
        try {
            for (Iterator<Peer> iterator = peers.values().iterator(); iterator.hasNext(); ) {
                Peer peer = iterator.next();
                removePeer(peer.id);
                JSONObject payload = new JSONObject();
                sendMessage(peer.id, "ENDCALL", payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as endCall, but tells the caller the incoming call was refused.
     */
    public void reject() {
        try {
            for (Iterator<Peer> iterator = peers.values().iterator(); iterator.hasNext(); ) {
                Peer peer = iterator.next();
                removePeer(peer.id);
                JSONObject payload = new JSONObject();
                sendMessage(peer.id, "REJECT", payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works for an unknown peerId too: removePeer ignores it and BUSY is still sent.
     */
    public void busy(String peerId) {
        try {
            removePeer(peerId);
            JSONObject payload = new JSONObject();
            sendMessage(peerId, "BUSY", payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as endCall, with the TIMEOUT message type.
     */
    public void timeout() {
        try {
            for (Iterator<Peer> iterator = peers.values().iterator(); iterator.hasNext(); ) {
                Peer peer = iterator.next();
                removePeer(peer.id);
                JSONObject payload = new JSONObject();
                sendMessage(peer.id, "TIMEOUT", payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as endCall; used by the caller to withdraw a call, matched by
     * CallCancelledCommand on the other side.
     */
    public void cancel() {
        try {
            for (Iterator<Peer> iterator = peers.values().iterator(); iterator.hasNext(); ) {
                Peer peer = iterator.next();
                removePeer(peer.id);
                JSONObject payload = new JSONObject();
                sendMessage(peer.id, "CANCEL", payload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the slot as taken; removePeer or onDestroy frees it.
     */
    public Peer addPeer(String id, int endPoint, String connectionId) {
        // endPoint must be below MAX_PEER, as returned by findEndPoint. Otherwise the map holds
        // the peer but the slot write throws.
        Peer peer = new Peer(id, endPoint, connectionId);
        peers.put(id, peer);

        endPoints[endPoint] = true;
        return peer;
    }

    /**
     * The listener is told before the connection closes. If close throws, the exception is printed
     * and the peer stays in the map with its slot still taken.
     */
    public static void removePeer(String id) {
        try {
            Peer peer = peers.get(id);
            if (peer == null) return;
            if (mListener != null)
                mListener.onRemoveRemoteStream(peer.endPoint);
            peer.pc.close();
            peers.remove(peer.id);
            endPoints[peer.endPoint] = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops camera capture only; audio and peer connections keep running.
     */
    public void onPause() {
        if (videoSource != null) videoSource.stop();
    }

    public void onResume() {
        if (videoSource != null) videoSource.restart();
    }

    /**
     * Final teardown. Peers are disposed without listener notification or CLOSE messages, and the
     * factory is disposed, so nothing on this client may be used afterwards.
     */
    public void onDestroy() {
        for (Peer peer : peers.values()) {
            peer.pc.dispose();
            endPoints[peer.endPoint] = false;
        }
        peers.clear();
        if (videoSource != null) {
            videoSource.dispose();
        }
        factory.dispose();
        webSocketManager.getSocket().close();
    }

    /**
     * Stops video and drops the source references without disposing them; peers, factory and
     * socket are left as they are.
     */
    public void onCustomDestroy() {
        if (videoSource != null) {
            videoSource.stop();
            videoSource = null;
        }
        if (audioSource != null) {
            audioSource = null;
        }
    }

    /**
     * Returns the first free slot, or MAX_PEER when all are taken. With MAX_PEER = 1, it returns 0
     * when endPoints[0] is false and 1 otherwise.
     */
    public int findEndPoint() {
        for (int i = 0; i < MAX_PEER; i++) if (!endPoints[i]) return i;
        return MAX_PEER;
    }

    /**
     * Does nothing until createVideoTrack has built a capturer; the outcome of the switch is only
     * logged.
     */
    public void rotateCamera() {

        if (videoCapturer != null) {
            videoCapturer.switchCamera(new VideoCapturerAndroid.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean b) {
                    Utility.log("onCameraSwitchDone: " + b);
                }

                @Override
                public void onCameraSwitchError(String s) {
                    Utility.log("onCameraSwitchError: " + s);
                }
            });
        }
    }

    /**
     * Toggles video by restarting or stopping the capture source, unlike audio, which toggles the
     * tracks' enabled flag.
     */
    public void enableVideoTrack() {
        if (videoSource != null) videoSource.restart();
    }

    public void disableVideoTrack() {
        if (videoSource != null) videoSource.stop();
    }

    public void enableAudioTrack() {
        if (localMS != null) {
            for (AudioTrack audioTrack : localMS.audioTracks) {
                audioTrack.setEnabled(true);
            }
        }
    }

    public void disableAudioTrack() {
        if (localMS != null) {
            for (AudioTrack audioTrack : localMS.audioTracks) {
                audioTrack.setEnabled(false);
            }
        }
    }

    /**
     * Rebuilds the local stream in place. It reuses the stream object, strips its tracks, disposes
     * the old sources, adds a new video track, adds audio only when enabled, and hands the stream
     * to the listener.
     */
    public void setCamera() {
        if (localMS == null) localMS = factory.createLocalMediaStream("ARDAMS");
        for (AudioTrack audioTrack : localMS.audioTracks) {
            localMS.removeTrack(audioTrack);
        }
        for (VideoTrack videoTrack : localMS.videoTracks) {
            localMS.removeTrack(videoTrack);
        }
        if (videoSource != null) {
            videoSource.stop();
            videoSource.dispose();
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        VideoTrack videoTrack = createVideoTrack(pcParams.frontCamera);
        localMS.addTrack(videoTrack);
        // The video track is always added; for calls without video its source is stopped, so the
        // track carries no frames.
        if (!pcParams.videoCallEnabled) {
            videoSource.stop();
        }
        if (pcParams.audioCallEnabled) {
            audioSource = factory.createAudioSource(new MediaConstraints());
            localMS.addTrack(factory.createAudioTrack("ARDAMSa0", audioSource));
        }
        mListener.onLocalStream(localMS);
    }

    /**
     * true selects facing 1 and false facing 0, matching Camera.CameraInfo's CAMERA_FACING_FRONT
     * and CAMERA_FACING_BACK. Both videoCapturer and videoSource are replaced, and rotateCamera
     * and the video toggles act on them.
     */
    private VideoTrack createVideoTrack(boolean cameraFacing) {
        MediaConstraints videoConstraintsMobile = new MediaConstraints();
        videoCapturer = VideoCapturerAndroid.create(getNameOfCamera(cameraFacing ? 1 : 0), new VideoCapturerAndroid.CameraEventsHandler() {
            @Override
            public void onCameraError(String s) {
                Utility.log("onCameraError: " + s);
            }

            @Override
            public void onCameraFreezed(String s) {
                Utility.log("onCameraFreezed: " + s);
            }

            @Override
            public void onCameraOpening(int i) {
                Utility.log("onCameraOpening: " + i);
            }

            @Override
            public void onFirstFrameAvailable() {
                Utility.log("onFirstFrameAvailable");
            }

            @Override
            public void onCameraClosed() {
                Utility.log("onCameraClosed");
            }
        });

        videoSource = factory.createVideoSource(videoCapturer, videoConstraintsMobile);

        return factory.createVideoTrack("ARDAMSv0", videoSource);
    }

    /**
     * Returns the name of the first camera whose facing matches, or null when none does. A camera
     * whose info cannot be read is logged and skipped.
     */
    public static String getNameOfCamera(int frontOrBack) {
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, info);
                if (info.facing == frontOrBack) {
                    return getDeviceName(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the device name from camera info; for example, index 1 facing front with orientation
     * 270 gives "Camera 1, Facing front, Orientation 270".
     */
    public static String getDeviceName(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        String facing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? "front" : "back";
        return "Camera " + index + ", Facing " + facing + ", Orientation " + info.orientation;
    }
}

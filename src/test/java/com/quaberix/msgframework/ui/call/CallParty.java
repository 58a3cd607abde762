package com.quaberix.msgframework.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.call.webrtc.SystemWebRTCObject;
import com.quaberix.msgframework.ui.call.webrtc.WebRtcClient;
import com.quaberix.msgframework.ui.call.webrtc.WebSocketManager;
import com.quaberix.msgframework.utils.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The other user of a call: its own socket on the signaling stand-in and a connection of the org.webrtc stand-in,
 * speaking the app's signaling protocol. The static members set up and drive the app's side.
 */
public final class CallParty extends MessagingTestSupport.Listener implements PeerConnection.Observer, SdpObserver {
    public final String userID, visibleName;
    /** The other side of the last call and the call's id (the caller's connectionId). */
    public String peerID, connectionId;
    public volatile boolean connected;
    public volatile MediaStream remoteStream;
    private final PeerConnectionFactory factory = new PeerConnectionFactory();
    private final MediaStream local = factory.createLocalMediaStream("PARTY");
    private PeerConnection pc;
    private boolean video;

    public CallParty(String userID, String visibleName) throws Exception {
        super(Config.signalingServerIpPort + "/peerjs?key=peerjs&id=" + userID);
        this.userID = userID;
        this.visibleName = visibleName;
        local.addTrack(factory.createAudioTrack("PARTYa0", factory.createAudioSource(new MediaConstraints())));
        local.addTrack(factory.createVideoTrack("PARTYv0", factory.createVideoSource(null, new MediaConstraints())));
        assertTrue(connectBlocking());
    }

    /** Signs the app in as userID and waits until it is on the signaling server, ready to call and be called. */
    public static void login(String userID) throws Exception {
        prepare();
        MessagingTestSupport.login(userID);
        TestSupport.waitFor(() -> SystemWebRTCObject.isConnected);
    }

    /** Before the login: no call left by an earlier test, camera and microphone granted. */
    public static void prepare() {
        WebRtcClient.peers.clear();
        Arrays.fill(WebRtcClient.endPoints, false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the call screen the app was asked to start (waiting for it: an incoming call starts it off the main thread). */
    public static ActivityController<CallActivity> openCallScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(CallActivity.class.getName()));
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the video surface is ready: the camera starts (and an outgoing call is placed)
        return screen;
    }

    /** Closes a finishing call screen as the system does (its onDestroy logs the call). */
    public static void close(ActivityController<CallActivity> screen) throws InterruptedException {
        TestSupport.waitFor(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app calls this user: its call screen opens, the OFFER (with the video switch) arrives here, the caller cancels. */
    public void assertCalled(boolean video) throws InterruptedException {
        ActivityController<CallActivity> screen = openCallScreen();
        assertEquals(video, await("OFFER").getAsJsonObject("payload").get("VideoEnabled").getAsBoolean());
        screen.get().findViewById(R.id.btn_cancel_end_call).performClick();
        await("CANCEL");
        close(screen);
    }

    /** Calls the user "to" as the app does: an OFFER carrying this user's name and the video switch. */
    public void call(String to, boolean video) {
        peerID = to;
        connectionId = WebSocketManager.randomToken();
        this.video = video;
        newConnection();
        pc.createOffer(this, constraints());
    }

    /** Answers an OFFER the app sent. */
    public void answer(JsonObject offer) {
        peerID = offer.get("src").getAsString();
        connectionId = offer.getAsJsonObject("payload").get("connectionId").getAsString();
        newConnection();
        pc.setRemoteDescription(this, description(offer));
        pc.createAnswer(this, constraints());
    }

    /** Sends a message without content (ENDCALL, REJECT, CANCEL, BUSY, TIMEOUT) to the user of the last call. */
    public void signal(String type) {
        signal(type, new JsonObject());
        if (type.equals("ENDCALL") && pc != null) pc.close();
    }

    /** Takes the first received message of the type, waiting for it (the main looper runs meanwhile). */
    public JsonObject await(String type) throws InterruptedException {
        JsonObject m = await(p -> p.get("type").getAsString().equals(type));
        if (m.has("src")) peerID = m.get("src").getAsString();
        if (type.equals("OFFER")) connectionId = m.getAsJsonObject("payload").get("connectionId").getAsString();
        return m;
    }

    private void signal(String type, JsonObject payload) {
        JsonObject m = new JsonObject();
        m.addProperty("dst", peerID);
        m.addProperty("type", type);
        m.add("payload", payload);
        send(m.toString());
    }

    private void newConnection() {
        if (pc != null) pc.close();
        connected = false;
        remoteStream = null;
        pc = factory.createPeerConnection(new LinkedList<>(), constraints(), this);
        pc.addStream(local);
    }

    private static MediaConstraints constraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        return constraints;
    }

    private static SessionDescription description(JsonObject message) {
        JsonObject sdp = message.getAsJsonObject("payload").getAsJsonObject("sdp");
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(sdp.get("type").getAsString()), sdp.get("sdp").getAsString());
    }

    @Override
    public void onMessage(String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        String type = m.get("type").getAsString();
        if (type.equals("ANSWER") && pc != null) {
            pc.setRemoteDescription(this, description(m));
        } else if (type.equals("CANDIDATE") && pc != null) {
            JsonObject c = m.getAsJsonObject("payload").getAsJsonObject("candidate");
            pc.addIceCandidate(new IceCandidate(c.get("sdpMid").getAsString(), c.get("sdpMLineIndex").getAsInt(), c.get("candidate").getAsString()));
        }
        super.onMessage(text);
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        JsonObject payload = new JsonObject(), description = new JsonObject();
        description.addProperty("type", sdp.type.canonicalForm());
        description.addProperty("sdp", sdp.description);
        payload.add("sdp", description);
        payload.addProperty("connectionId", connectionId);
        if (sdp.type == SessionDescription.Type.OFFER) {
            payload.addProperty("VisibleName", visibleName);
            payload.addProperty("PhotoURL", "");
            payload.addProperty("VideoEnabled", video);
        }
        signal(sdp.type.canonicalForm().toUpperCase(), payload);
        pc.setLocalDescription(this, sdp);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        JsonObject payload = new JsonObject(), c = new JsonObject();
        c.addProperty("sdpMLineIndex", candidate.sdpMLineIndex);
        c.addProperty("sdpMid", candidate.sdpMid);
        c.addProperty("candidate", candidate.sdp);
        payload.add("candidate", c);
        payload.addProperty("connectionId", connectionId);
        signal("CANDIDATE", payload);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        connected = state == PeerConnection.IceConnectionState.CONNECTED;
    }

    @Override
    public void onAddStream(MediaStream stream) {
        remoteStream = stream;
    }

    /** Leaves the signaling server (waiting until it has let go of this user). */
    @Override
    public void close() {
        if (pc != null) pc.close();
        super.close();
        for (long end = System.currentTimeMillis() + 5000; !isClosed() && System.currentTimeMillis() < end; ) Thread.yield();
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        System.err.println("party: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        System.err.println("party: " + error);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}

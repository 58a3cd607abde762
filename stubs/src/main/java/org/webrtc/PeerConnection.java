/*
 * Stand-in for org.webrtc.PeerConnection of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM. It negotiates at the SDP level:
 * createOffer/createAnswer write an SDP (one m= section per media kind, with the added streams'
 * tracks as "a=ssrc:<n> msid:<stream> <track>" lines), set*Description parse it and move the
 * signaling state, host candidates are gathered once a local description is set, and once both
 * descriptions are set the stream the remote SDP sends arrives (onAddStream) and ICE checks; it
 * is CONNECTED after a remote candidate is added. No media flows. Observers are called on the
 * factory's signaling thread; nothing more is called back after close().
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PeerConnection {
    /**
     * Has only GATHERING and COMPLETE, while the library's IceGatheringState also has NEW, the
     * state before any gathering starts.
     */
    public enum IceGatheringState { GATHERING, COMPLETE }

    /**
     * The library's IceConnectionState also has COMPLETED and FAILED, which this stub does not
     * have.
     */
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, DISCONNECTED, CLOSED }

    /**
     * The library's SignalingState also has HAVE_LOCAL_PRANSWER and HAVE_REMOTE_PRANSWER. This
     * stub has no provisional answers, so nextState treats every type other than OFFER as a final
     * answer.
     */
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    /** A STUN or TURN server; this stand-in gathers host candidates only, so it asks none. */
    public static class IceServer {
        /**
         * Both constructors drop their arguments, while the library's IceServer keeps uri,
         * username and password as public fields, with empty strings for the one-argument form.
         */
        public IceServer(String uri) {
        }

        public IceServer(String uri, String username, String password) {
        }
    }

    /** One m= section: media kind, mid, direction and the (stream, track) ids it sends. */
    private static class Section {
        String kind;
        String mid;
        String direction = "sendrecv";
        final List<String[]> msids = new ArrayList<String[]>();
    }

    private static final Random random = new Random();

    private final Observer observer;
    private final long sessionId = Math.abs(random.nextLong());
    private int sessionVersion;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private List<Section> localSections;
    private List<Section> remoteSections;
    private int remoteCandidates;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private boolean gathered;
    private boolean remoteStreamChecked;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public synchronized boolean addStream(MediaStream stream) {
        if (closed || localStreams.contains(stream)) return false;
        localStreams.add(stream);
        post(observer::onRenegotiationNeeded, false);
        return true;
    }

    public synchronized void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            post(() -> sdpObserver.onCreateFailure("PeerConnection is closed."), true);
            return;
        }
        List<String> kinds = new ArrayList<String>();
        for (String kind : new String[]{"audio", "video"}) {
            String receive = constraints == null ? null
                    : constraints.find("OfferToReceive" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1));
            if (sends(kind) || "true".equals(receive)) kinds.add(kind);
        }
        final SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, writeSdp(kinds));
        post(() -> sdpObserver.onCreateSuccess(offer), false);
    }

    public synchronized void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed || signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            post(() -> sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription."), true);
            return;
        }
        List<String> kinds = new ArrayList<String>();
        for (Section section : remoteSections) kinds.add(section.kind);
        final SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(kinds));
        post(() -> sdpObserver.onCreateSuccess(answer), false);
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        List<Section> sections = parse(sdp);
        SignalingState next = nextState(sdp, true);
        if (!check(sdpObserver, sections, next)) return;
        localDescription = sdp;
        localSections = sections;
        applied(sdpObserver, next);
        if (!gathered) {
            gathered = true;
            post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING), false);
            for (int i = 0; i < sections.size(); i++) {
                // Each m= section gets one loopback host candidate with a random foundation and
                // port. The library gathers its candidates from the device's network interfaces
                // and from the given STUN or TURN servers.
                final IceCandidate candidate = new IceCandidate(sections.get(i).mid, i, "candidate:" + (1000 + random.nextInt(9000))
                        + " 1 udp 2122260223 127.0.0.1 " + (49152 + random.nextInt(16383)) + " typ host generation 0");
                post(() -> observer.onIceCandidate(candidate), false);
            }
            post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE), false);
        }
        checkConnection();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        List<Section> sections = parse(sdp);
        SignalingState next = nextState(sdp, false);
        if (!check(sdpObserver, sections, next)) return;
        remoteDescription = sdp;
        remoteSections = sections;
        applied(sdpObserver, next);
        checkConnection();
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null || candidate.sdp == null || !candidate.sdp.contains("candidate:")) {
            return false;
        }
        boolean known = false;
        for (int i = 0; i < remoteSections.size(); i++) {
            if (i == candidate.sdpMLineIndex || remoteSections.get(i).mid.equals(candidate.sdpMid)) known = true;
        }
        if (!known) return false;
        remoteCandidates++;
        checkConnection();
        return true;
    }

    public synchronized void close() {
        if (closed) return;
        closed = true;
        signalingState = SignalingState.CLOSED;
        iceConnectionState = IceConnectionState.CLOSED;
        post(() -> observer.onSignalingChange(SignalingState.CLOSED), true);
        post(() -> observer.onIceConnectionChange(IceConnectionState.CLOSED), true);
    }

    /**
     * Only closes the connection. The library's dispose also removes and disposes each added local
     * stream, clears the list and frees the native connection, so here the added streams are left
     * as they were.
     */
    public void dispose() {
        close();
    }

    private boolean sends(String kind) {
        for (MediaStream stream : localStreams) {
            if (!(kind.equals("audio") ? stream.audioTracks : stream.videoTracks).isEmpty()) return true;
        }
        return false;
    }

    private String writeSdp(List<String> kinds) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(sessionId).append(' ').append(++sessionVersion)
                .append(" IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=msid-semantic: WMS");
        for (MediaStream stream : localStreams) sdp.append(' ').append(stream.label);
        sdp.append("\r\n");
        // SSRCs count up from 1001 across all sections of one SDP, so they repeat in every offer
        // or answer. The library picks random SSRCs.
        int ssrc = 1000;
        for (String kind : kinds) {
            boolean audio = kind.equals("audio");
            // Each kind offers one fixed codec, opus 111 or VP8 100. The SDP has no ICE ufrag,
            // password or DTLS fingerprint lines, which the library's SDP always carries.
            sdp.append("m=").append(kind).append(audio ? " 9 UDP/TLS/RTP/SAVPF 111" : " 9 UDP/TLS/RTP/SAVPF 100")
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(kind)
                    .append(sends(kind) ? "\r\na=sendrecv\r\n" : "\r\na=recvonly\r\n")
                    .append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:100 VP8/90000\r\n");
            for (MediaStream stream : localStreams) {
                for (MediaStreamTrack track : audio ? stream.audioTracks : stream.videoTracks) {
                    sdp.append("a=ssrc:").append(++ssrc).append(" msid:").append(stream.label).append(' ')
                            .append(track.id).append("\r\n");
                }
            }
        }
        return sdp.toString();
    }

    /** The m= sections of an SDP, or null when it is not one. */
    private static List<Section> parse(SessionDescription sdp) {
        if (sdp == null || sdp.type == null || sdp.description == null || !sdp.description.startsWith("v=0")) return null;
        List<Section> sections = new ArrayList<Section>();
        Section current = null;
        for (String line : sdp.description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new Section();
                current.kind = line.substring(2).split(" ")[0];
                current.mid = String.valueOf(sections.size());
                sections.add(current);
            } else if (current == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                current.mid = line.substring(6);
            } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                current.direction = line.substring(2);
            } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                String[] ids = line.substring(line.indexOf(" msid:") + 6).split(" ");
                if (ids.length == 2) current.msids.add(ids);
            }
        }
        return sections;
    }

    /** The signaling state after applying sdp locally or remotely, or null when not allowed now. */
    private SignalingState nextState(SessionDescription sdp, boolean local) {
        if (closed || sdp == null || sdp.type == null) return null;
        SignalingState offered = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState theyOffered = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        if (sdp.type == SessionDescription.Type.OFFER) {
            return signalingState == SignalingState.STABLE || signalingState == offered ? offered : null;
        }
        return signalingState == theyOffered ? SignalingState.STABLE : null;
    }

    private boolean check(final SdpObserver sdpObserver, List<Section> sections, SignalingState next) {
        final String error = sections == null ? "Failed to parse SessionDescription."
                : next == null ? "Called in wrong state: " + signalingState : null;
        if (error != null) post(() -> sdpObserver.onSetFailure(error), true);
        return error == null;
    }

    private void applied(SdpObserver sdpObserver, final SignalingState next) {
        if (next != signalingState) {
            signalingState = next;
            post(() -> observer.onSignalingChange(next), false);
        }
        post(sdpObserver::onSetSuccess, false);
    }

    /** With both descriptions set: the remote stream arrives and ICE checks until a remote candidate is known. */
    private void checkConnection() {
        if (closed || localDescription == null || remoteDescription == null) return;
        if (!remoteStreamChecked) {
            remoteStreamChecked = true;
            final MediaStream stream = remoteStream();
            if (stream != null) post(() -> observer.onAddStream(stream), false);
            setIceConnectionState(IceConnectionState.CHECKING);
        }
        if (iceConnectionState == IceConnectionState.CHECKING && remoteCandidates > 0) {
            setIceConnectionState(IceConnectionState.CONNECTED);
        }
    }

    /** The first stream the remote SDP sends; sections without msid lines send the "default" stream. */
    private MediaStream remoteStream() {
        MediaStream stream = null;
        for (Section section : remoteSections) {
            if (!section.direction.equals("sendrecv") && !section.direction.equals("sendonly")) continue;
            List<String[]> ids = new ArrayList<String[]>(section.msids);
            if (ids.isEmpty()) ids.add(new String[]{"default", "default" + section.kind.charAt(0) + "0"});
            for (String[] id : ids) {
                if (stream == null) stream = new MediaStream(id[0]);
                if (!stream.label.equals(id[0])) continue;
                if (section.kind.equals("audio")) stream.addTrack(new AudioTrack(id[1]));
                else if (section.kind.equals("video")) stream.addTrack(new VideoTrack(id[1]));
            }
        }
        return stream;
    }

    private void setIceConnectionState(final IceConnectionState state) {
        iceConnectionState = state;
        post(() -> observer.onIceConnectionChange(state), false);
    }

    private synchronized boolean isClosed() {
        return closed;
    }

    /** Runs a callback on the signaling thread, in order; one that is not evenIfClosed is dropped after close(). */
    private void post(final Runnable callback, final boolean evenIfClosed) {
        PeerConnectionFactory.signalingThread.execute(() -> {
            if (!evenIfClosed && isClosed()) return;
            try {
                callback.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }
}

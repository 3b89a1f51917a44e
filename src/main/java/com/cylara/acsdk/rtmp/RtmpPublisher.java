/*
 * Publishes stream samples over RTMP to up to five urls at once. In process, codec-config samples
 * are turned into saved sequence-header packets, and other frames are wrapped into pooled packets
 * and queued per track. A self-rescheduling ACTION_SEND message drains both queues in timestamp
 * order and writes each packet to every open connection. Urls start in pendingConnections and move
 * to connections once opened; a failed write moves them back, and they are retried every 2 s. Each
 * url has a TrackState of state codes and milestone times, which a once-per-second guardian check
 * uses to mark stalled urls closed with an error. onPrepared must run before process queues
 * anything.
 */
package com.cylara.acsdk.rtmp;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.cylara.acsdk.core.Clock;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.HandlerFilter;
import com.cylara.acsdk.media.StreamSdkStatus;
import com.cylara.acsdk.media.StreamStats;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Publishes audio/video samples to one or more RTMP urls, interleaving both
 * tracks by timestamp and tracking the state of every connection.
 */
public class RtmpPublisher extends HandlerFilter {

    /**
     * Message codes for handleMessage; ACTION_STATE_UPDATE carries in arg1 the TrackState
     * timestamp slot to stamp, ACTION_LIST_URL carries the url in obj, and ACTION_CLOSERTMP
     * carries a Bundle.
     */
    private static final int ACTION_LIST_URL = 100;
    private static final int ACTION_OPENRTMP = 101;
    private static final int ACTION_CLOSERTMP = 102;
    private static final int ACTION_STOP = 103;
    private static final int ACTION_SEND = 105;
    private static final int ACTION_STATE_UPDATE = 106;
    private static final int ACTION_GUARDIAN = 107;
    /**
     * Audio lag window used by SyncGate when config has no "syncTimeSlider"; with 200, audio that
     * is 200 ticks or more behind the latest video sample is dropped.
     */
    private static final int DEFAULT_SYNC_WINDOW = 200;
    /**
     * Upper bound on the urls taken from "rtmp_push_url" in start; entries after the fifth are
     * ignored.
     */
    public static int maxConnections = 5;

    public static boolean debugEnabled;
    /**
     * When true, process drops lagging audio through asyncGate and drops any sample whose track
     * queue is over its limit.
     */
    public static boolean asyncEnabled = true;
    /**
     * Monitor paired with ready: process waits on it in waitReady and onPrepared notifies it.
     */
    public final Object lock = new Object();
    /**
     * Open connections receive every sent packet, while pendingConnections holds urls not yet
     * opened or dropped after a failed write; in the shown code a connection sits in only one of
     * the two lists at a time.
     */
    public final List<RTMP> connections = new ArrayList<RTMP>(maxConnections);
    public final List<RTMP> pendingConnections = new ArrayList<RTMP>(maxConnections);
    /**
     * Keyed by url; an entry exists only after setState(url, 0) and is removed when retries give
     * up or in onExit.
     */
    public final Map<String, TrackState> trackStates = new HashMap<String, TrackState>();

    /**
     * Reusable packets: obtainPacket takes from here, and sendNext, stopPublishing and rejected
     * samples return packets here.
     */
    public final Queue<RTMP.Packet> packetPool = new ConcurrentLinkedQueue<RTMP.Packet>();
    /**
     * Per-track send queues, filled by process and drained in timestamp order by sendNext.
     */
    public final Queue<RTMP.Packet> audioQueue = new ConcurrentLinkedQueue<RTMP.Packet>();
    public final Queue<RTMP.Packet> videoQueue = new ConcurrentLinkedQueue<RTMP.Packet>();
    /**
     * Sequence-header packets, rebuilt on each config sample and resent to every newly opened
     * connection by flushConfig.
     */
    public final RTMP.Packet audioConfigPacket = new RTMP.Packet();
    public final RTMP.Packet videoConfigPacket = new RTMP.Packet();
    public final RTMP.Packet sender = new RTMP.Packet();
    /**
     * Raw config bytes as received, passed to nativeSendMetadata; ByteBuffer.put throws
     * BufferOverflowException for an audio config over 16 bytes or a video config over 64.
     */
    public final ByteBuffer audioConfigBuffer = ByteBuffer.allocateDirect(16);
    public final ByteBuffer videoConfigBuffer = ByteBuffer.allocateDirect(64);
    public final SyncGate asyncGate = new SyncGate();
    public final StreamSdkStatus statusSink = new StreamSdkStatus();
    public final Clock clock = new Clock();
    public final StreamStats audioStats = new StreamStats("aRtmpPublish", 1);
    public final StreamStats videoStats = new StreamStats("vRtmpPublish", 2);
    /**
     * Bitmasks of track ids (1 audio, 2 video): seenTracks for tracks that delivered a subtype 1
     * sample, configuredTracks for tracks that delivered a config sample, requiredTrackIds for the
     * tracks to publish.
     */
    public int seenTracks;
    public int configuredTracks;
    public int requiredTrackIds;
    /**
     * First byte of every audio tag; onPrepared sets it from the channel count.
     */
    public byte audioHeaderByte = (byte) 0xae;
    public boolean ready = false;
    /**
     * Consecutive connect rounds that left some url pending; reset to 0 whenever any connection
     * opens.
     */
    public int retryCount = 0;

    public RtmpPublisher() {
        super("RtmpPublish", 0, null);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message, including an unknown code, is reported as handled.
        switch (message.what) {
            case ACTION_LIST_URL:
                registerUrl((String) message.obj);
                break;
            case ACTION_OPENRTMP:
                connectPending();
                break;
            case ACTION_SEND:
                sendNext();
                break;
            case ACTION_STATE_UPDATE:
                markAll(message.arg1);
                break;
            case ACTION_CLOSERTMP:
                closeInactive((Bundle) message.obj);
                break;
            case ACTION_STOP:
                stopPublishing();
                break;
            case ACTION_GUARDIAN:
                checkTimeouts();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void start() {
        Log.info(name, "-- start -- " + config);
        audioStats.reset();
        videoStats.reset();
        retryCount = 0;
        // The default of 3 requires both audio (1) and video (2).
        requiredTrackIds = config.getInt("trackIds", 3);
        String urls = config.getString("rtmp_push_url");
        int syncWindow = config.getInt(
                "syncTimeSlider", DEFAULT_SYNC_WINDOW);
        // With no urls nothing is queued, so neither connections nor the guardian loop start.
        if (urls != null && !urls.isEmpty()) {
            asyncGate.reset(syncWindow);
            statusSink.setStatus(46);
            // Each url gets an RTMP object in the pending list at once, but its TrackState only
            // appears when its ACTION_LIST_URL message is handled.
            String[] url = urls.split(";");
            for (int i = 0; i < url.length && i < maxConnections; i++) {
                pendingConnections.add(new RTMP(url[i]));
                sendMessage(Message.obtain(null, ACTION_LIST_URL, url[i]));
            }
            // Starts the once-per-second timeout check.
            sendMessage(ACTION_GUARDIAN);
        }
    }

    @Override
    public void onPrepared() {
        // One channel gives 0xae; any other count gives 0xaf.
        audioHeaderByte = config.getInt("channels", 1) == 1 ? (byte) 0xae : (byte) 0xaf;
        audioConfigPacket.reset();
        videoConfigPacket.reset();
        sender.reset();

        audioConfigPacket.nativeAlloc(256);
        videoConfigPacket.nativeAlloc(256);
        sender.nativeAlloc(2097152);

        // An offset of 0 means no sample has been published yet; process sets the real offset from
        // the first publishable sample.
        clock.setOffset(0L);
        // Wakes a process call blocked in waitReady.
        setReady(true);
    }

    @Override
    public void onExit() {
        // States are set before trackStates is cleared, so onStateChange still sees the closing
        // urls.
        for (RTMP conn : connections) {
            conn.close();
            setState(conn.url, 4);
        }
        for (RTMP conn : pendingConnections) {
            conn.close();
            setState(conn.url, 4);
        }
        connections.clear();
        pendingConnections.clear();
        trackStates.clear();
        audioConfigPacket.nativeFree();
        videoConfigPacket.nativeFree();
        sender.nativeFree();

        // Queued and pooled packets have their native memory freed here; the total is only logged.
        int totalPkts = 0;
        seenTracks = configuredTracks = 0;
        ready = false;

        for (RTMP.Packet pkt = audioQueue.poll(); pkt != null; pkt = audioQueue.poll()) {
            totalPkts++;
            pkt.nativeFree();
        }
        for (RTMP.Packet pkt = videoQueue.poll(); pkt != null; pkt = videoQueue.poll()) {
            totalPkts++;
            pkt.nativeFree();
        }
        for (RTMP.Packet pkt = packetPool.poll(); pkt != null; pkt = packetPool.poll()) {
            totalPkts++;
            pkt.nativeFree();
        }
        Log.info(name, "mPktPool=" + totalPkts);
    }

    // invoked right after a connection has been opened
    public void onConnected(RTMP rtmp) {
    }

    // invoked when a connection was lost while sending
    public void onDisconnect(RTMP rtmp) {
    }

    /**
     * Overridable hook for errors; the default only logs.
     */
    public void onError(String url, int state, String errorMsg) {
        Log.error(name, url + " " + state + " " + errorMsg);
    }

    /**
     * Overridable hook for every state change; a non-empty message is also routed to onError, so
     * plain transitions pass "" through the two-argument setState.
     */
    public void onStateChange(String url, int state, String errorMsg) {
        Log.info(name, "state change(%s, %d, %s)", url, state, errorMsg);
        if (!TextUtils.isEmpty(errorMsg))
            onError(url, state, errorMsg);
    }

    @Override
    public boolean process(Object sample) {
        // Blocks for up to 2 s for onPrepared; a sample that arrives before then is rejected with
        // false.
        if (!waitReady()) {
            Log.error(name, "Thread is not initialized");
            return false;
        }
        StreamSample inSample = (StreamSample) sample;

        // subtype 3 is a codec config frame
        if (inSample.subtype == 3) {
            // Config samples are stored even while paused or stopped, and they set the track's bit
            // in configuredTracks for canPublish.
            saveConfig(inSample);
        } else if (!paused && !stopped) {
            // Subtype 1 is a key frame (video turns it into a 0x17 tag); only these samples add to
            // seenTracks.
            if (inSample.subtype == 1) {
                updateSeenTracks(inSample);
            }
            // Samples that arrive before canPublish holds are logged and discarded, but still
            // return true.
            if (canPublish()) {
                // The first publishable sample fixes the time base: its ticks, negated, become the
                // clock offset. Connections are opened only at this point, so every url first
                // receives metadata and config.
                if (clock.getOffset() == 0L) {
                    clock.setOffset(-ticksOf(inSample));
                    Log.warn(name, "=====canPublish, now send message:ACTION_OPEN");
                    sendMessage(ACTION_OPENRTMP);
                }

                if (asyncEnabled) {
                    // A video sample always passes and moves the gate's base; an audio sample
                    // fails when it lags the last video sample by the window or more.
                    if (!asyncGate.accept(inSample)) {
                        long ts = ticksOf(inSample);
                        Log.warn(name, "[ASync]" + asyncGate + " drop sample=" +
                                ts);
                        return false;
                    }
                    // Dropped samples return false, so the caller can tell the sample was not
                    // queued.
                    if (isQueueFull(inSample.trackId)) {
                        Log.warn(name, "Queue is full. drop sample=" + inSample);
                        return false;
                    }
                }
                // The 256 extra bytes cover the tag prefix written ahead of the payload.
                RTMP.Packet pkt = obtainPacket(inSample.data.remaining() + 256);

                // For a track outside requiredTrackIds, or an id other than 1 or 2, the packet
                // goes back to the pool unused.
                if (hasTrack(inSample.trackId)) {
                    // put into pktQ
                    if (inSample.trackId == 1) {
                        offerAudio(fillAudioPacket(inSample, pkt));
                    } else if (inSample.trackId == 2) {
                        offerVideo(fillVideoPacket(inSample, pkt));
                    } else {
                        recycle(pkt);
                    }
                } else {
                    recycle(pkt);
                }
            } else {
                Log.info(name, "trackIds=" + requiredTrackIds + "," +
                        configuredTracks + "," + seenTracks + ", sample=" + inSample);
            }
        }
        return true;
    }

    @Override
    public void stop() {
        // super.stop runs first; the ACTION_STOP message then tears the connections down through
        // handleMessage.
        super.stop();
        sendMessage(ACTION_STOP);
    }

    /**
     * Here state is the index of a timestamps slot (see TrackState), not a state code; urls
     * without an entry are skipped.
     */
    private void updateTimestamp(String url, int state) {
        TrackState track = trackStates.get(url);
        if (track != null) {
            track.timestamps[state] = System.currentTimeMillis();
        }
    }

    private boolean isQueueFull(int trackId) {
        // Limits on StreamStats.pendingFrames: above 1380 for audio or above 900 for video counts
        // as full.
        if (trackId == 1) {
            return audioStats.pendingFrames() > 1380L;
        }
        return videoStats.pendingFrames() > 900L;
    }

    private void connectPending() {
        // Each pending url is marked opening (1) and tried once per round; a url that opens moves
        // to connections.
        Iterator<RTMP> iter = pendingConnections.iterator();

        while (iter.hasNext()) {
            RTMP conn = iter.next();
            setState(conn.url, 1);
            if (connect(conn)) {
                iter.remove();
                connections.add(conn);
                retryCount = 0;
            }
        }

        // Every open connection, old or new, is marked opened (2) and then pushing (5); stamping
        // slots 3 and 6 restarts the guardian's video and audio silence windows.
        for (RTMP conn : connections) {
            setState(conn.url, 2);
            setState(conn.url, 5);
            TrackState track = trackStates.get(conn.url);
            if (track != null) {
                track.timestamps[3] = System.currentTimeMillis();
                if (hasTrack(1)) {
                    track.timestamps[6] = System.currentTimeMillis();
                }
            }
        }

        // retryCount is compared before it is incremented, so counting from 0 the pending urls are
        // given up in the eleventh consecutive round that leaves any pending. They are then marked
        // failed (3), closed, and their TrackState removed.
        if (!pendingConnections.isEmpty()) {
            if (this.retryCount++ >= 10) {
                for (RTMP conn : pendingConnections) {
                    setState(conn.url, 3);
                    conn.close();
                    trackStates.remove(conn.url);
                }

                pendingConnections.clear();
            }
        }

        // A delay of 0 starts the send loop at once if any connection is open.
        scheduleNext(0L);
    }

    /**
     * Picks one packet per call, writes it to every open connection, and reschedules itself after
     * 1 ms.
     */
    private void sendNext() {
        RTMP.Packet audio = audioQueue.peek();
        RTMP.Packet video = videoQueue.peek();
        if (audio != null || video != null) {
            try {
                RTMP.Packet pkt = null;
                // Audio goes first when its timestamp is 0 or not later than the video one; video
                // goes first only when strictly earlier. Example: audio 40 and video 33 sends
                // video, while both at 33 sends audio.
                if (video == null) {
                    pkt = pollAudio();
                } else if (audio == null) {
                    pkt = pollVideo();
                } else if (audio.m_nTimeStamp == 0L) {
                    pkt = pollAudio();
                } else if (audio.m_nTimeStamp > video.m_nTimeStamp) {
                    pkt = pollVideo();
                } else {
                    pkt = pollAudio();
                }
                if (pkt == null) {
                    throw new RuntimeException("Fkkk, it must be code issue!!!");
                } else {
                    if (debugEnabled) {
                        Log.info(name, pkt.toString());
                    }
                    // A failed write moves that connection back to pending, where the 2 s retry
                    // picks it up.
                    Iterator<RTMP> iter = connections.iterator();

                    while (iter.hasNext()) {
                        RTMP conn = iter.next();
                        if (!sendPacket(conn, pkt)) {
                            iter.remove();
                            pendingConnections.add(conn);
                        }
                    }

                    // The packet returns to the pool only after every connection has written it.
                    recycle(pkt);
                }
            } catch (Exception e) {
                Log.error(name, e.toString());
                e.printStackTrace();
            }
        }

        scheduleNext(1L);
    }

    // keeps the send loop running while connections are open and retries pending ones
    private void scheduleNext(long delayMs) {
        // With no open connection the send loop lapses until connectPending restarts it; the
        // hasMessages check keeps at most one retry queued.
        if (!connections.isEmpty()) {
            sendMessageDelayed(ACTION_SEND, delayMs);
        }
        if (!pendingConnections.isEmpty() && !hasMessages(ACTION_OPENRTMP)) {
            Log.info(name, "try again in 2s. conn=%d,%d", connections.size(),
                    pendingConnections.size());
            sendMessageDelayed(ACTION_OPENRTMP, 2000L);
        }
    }

    private void checkTimeouts() {
        // Removing queued guardian messages first keeps repeated ACTION_GUARDIAN messages from
        // running as parallel loops.
        getHandler().removeMessages(ACTION_GUARDIAN);
        long now = System.currentTimeMillis();

        for (Map.Entry<String, TrackState> entry : trackStates.entrySet()) {
            String url = entry.getKey();
            TrackState track = entry.getValue();
            String errorMsg;
            // A url still registered (0) more than 5 s after registration is closed, with the
            // error naming the first missing step: video config, then audio config if audio is
            // required, then the video key frame.
            if (track.state == 0) {
                if (now - track.timestamps[0] > 5000L) {
                    if (track.timestamps[1] == 0L) {
                        errorMsg = "no.video.config.frame";
                    } else if (hasTrack(1) &&
                            track.timestamps[4] == 0L) {
                        errorMsg = "no.audio.config.frame";
                    } else {
                        errorMsg = "no.video.key.frame";
                    }

                    setState(url, 4, errorMsg);
                }
            } else if (track.state == 5) {
                // While pushing, video silent for over 5 s, or required audio silent for over 10
                // s, closes the url; only the state and error change here, and the connection
                // lists stay as they are.
                if (now - track.timestamps[3] > 5000L) {
                    setState(url, 4, "no.video.frame.pushing");
                } else if (hasTrack(1) &&
                        now - track.timestamps[6] > 10000L) {
                    setState(url, 4, "no.audio.frame.pushing");
                } else if (now - track.timestamps[3] < 1000L
                        && hasTrack(1) &&
                        now - track.timestamps[6] < 1000L) {
                    setState(url, 5);
                }
            }
        }

        sendMessageDelayed(ACTION_GUARDIAN, 1000L);
    }

    private void registerUrl(String url) {
        // Creates the url's TrackState, or resets it if it already exists.
        setState(url, 0);
    }

    private void setState(String url, int state) {
        setState(url, state, "");
    }

    private void setState(String url, int state, String errorMsg) {
        // Only state 0 creates an entry; any other state for an unknown url does nothing. A
        // repeated state is ignored, except 1 and 5, which notify every time. State 0 also clears
        // all timestamps and stamps slot 0, which starts the guardian's 5 s window.
        TrackState track = trackStates.get(url);
        if (track == null && state == 0) {
            track = new TrackState();
            trackStates.put(url, track);
        }

        if (track != null && (track.state != state ||
                state == 5 || state == 1)) {
            track.state = state;
            if (state == 0) {
                track.timestamps[0] = System.currentTimeMillis();
                track.timestamps[1] = 0L;
                track.timestamps[2] = 0L;
                track.timestamps[3] = 0L;
                track.timestamps[4] = 0L;
                track.timestamps[5] = 0L;
                track.timestamps[6] = 0L;
            }

            onStateChange(url, track.state, errorMsg);
        }

    }

    // sends the saved config packets to a newly opened connection
    private void flushConfig(RTMP conn) {
        // A config packet is sent only if a config sample for its track has arrived (body size
        // above 0) and the track is required; write errors close the connection, which connect
        // then reports.
        if (audioConfigPacket.m_nBodySize > 0 && hasTrack(1)) {
            Log.info(name, conn + "flush audioCfgPkt=" + audioConfigPacket);
            sendPacket(conn, audioConfigPacket);
        }

        if (videoConfigPacket.m_nBodySize > 0 && hasTrack(2)) {
            Log.info(name, conn + "flush videoCfgPkt=" + videoConfigPacket);
            sendPacket(conn, videoConfigPacket);
        }
    }

    private boolean connect(RTMP conn) {
        // close runs first so a reused object starts a fresh session. On success the peer gets, in
        // order, the onConnected hook, the metadata and the sequence headers, all before any frame
        // from sendNext. The result comes from isConnected, so an exception counts as a failed
        // open.
        try {
            conn.close();
            Log.info(name, conn + "1-open");
            if (conn.connect(200, true)) {
                onConnected(conn);
                sendMetadata(conn);
                flushConfig(conn);
            }

            Log.info(name, conn + "2-open, isConnected() = " + conn.isConnected());
        } catch (Exception e) {
            Log.error(name, e.toString());
            e.printStackTrace();
        }

        return conn.isConnected();
    }

    private void closeInactive(Bundle bundle) {
        // Reads Bundle keys "url" and "message"; every matching connection in either list is
        // closed, removed and marked closed (4), with the message as the error. A null bundle or
        // empty url does nothing.
        if (bundle == null) {
            return;
        }
        String url = bundle.getString("url");
        String error = bundle.getString("message");

        if (TextUtils.isEmpty(url)) {
            return;
        }
        Iterator<RTMP> iter = connections.iterator();
        while (iter.hasNext()) {
            RTMP conn = iter.next();
            if (url.equals(conn.url)) {
                Log.info(name, "close inactiveConn rtmp " + conn + ", by:" + error);
                iter.remove();
                conn.close();
                setState(conn.url, 4, error);
            }
        }

        iter = pendingConnections.iterator();

        while (iter.hasNext()) {
            RTMP conn = iter.next();
            if (url.equals(conn.url)) {
                Log.info(name, "close inactiveConn rtmp " + conn + ", by:" + error);
                conn.close();
                setState(conn.url, 4, error);
                iter.remove();
            }
        }
    }

    private void sendMetadata(RTMP conn) {
        // Passes the raw config bytes saved by saveConfig, or null for a track that is not
        // required.
        conn.nativeSendMetadata(
                hasTrack(1) ? audioConfigBuffer : null,
                hasTrack(2) ? videoConfigBuffer : null);
    }

    private boolean hasTrack(int trackIdMask) {
        // True only if every bit of the mask is required; hasTrack(3) needs both audio and video.
        return (requiredTrackIds & trackIdMask) == trackIdMask;
    }

    private boolean canPublish() {
        // Example: requiredTrackIds 3, configuredTracks 3 and seenTracks 1 gives false until a
        // video key frame sets bit 2. A video-only setup (2) also waits for a key frame, while
        // audio-only (1) needs only the audio config.
        return requiredTrackIds > 0 &&
                (configuredTracks & requiredTrackIds) == requiredTrackIds &&
                ((configuredTracks & 2) != 2 ||
                        (seenTracks & 2) == 2);
    }

    private void saveConfig(StreamSample inSample) {
        // Position and limit are saved because both the copy and the fill step consume data;
        // restoring them leaves the sample as it arrived for later users.
        configuredTracks |= inSample.trackId;
        int pos = inSample.data.position();
        int limit = inSample.data.limit();

        if (inSample.trackId == 1) {
            //update config timestamp
            sendMessage(Message.obtain(null, ACTION_STATE_UPDATE, 4, 0));
            ((Buffer) audioConfigBuffer).clear();
            //copy audio CFG
            ((Buffer) audioConfigBuffer.put(inSample.data)).flip();
            ((Buffer) inSample.data).position(pos).limit(limit);

            // The config packet is reset and rebuilt on each config sample, so flushConfig always
            // sends the latest header.
            audioConfigPacket.reset();
            RTMP.Packet cfg = fillAudioPacket(inSample, audioConfigPacket);
            Log.info(name, "save audioCfgPkt=" + cfg.m_nBodySize);
        } else if (inSample.trackId == 2) {
            //update config timestamp
            sendMessage(Message.obtain(null, ACTION_STATE_UPDATE, 1, 0));
            ((Buffer) videoConfigBuffer).clear();
            //copy video CFG
            ((Buffer) videoConfigBuffer.put(inSample.data)).flip();

            ((Buffer) inSample.data).position(pos).limit(limit);

            // fillVideoPacket turns the Annex B SPS and PPS into an AVC decoder configuration
            // record.
            videoConfigPacket.reset();
            RTMP.Packet cfg = fillVideoPacket(inSample, videoConfigPacket);
            Log.info(name, "save videoCfgPkt=" + cfg.m_nBodySize);
        }

        ((Buffer) inSample.data).position(pos).limit(limit);
    }

    private boolean sendPacket(RTMP conn, RTMP.Packet pkt) {
        // Returns false both when write throws and when the connection reports itself disconnected
        // afterwards; a throwing write also closes the connection and calls onDisconnect.
        try {
            conn.write(pkt);
        } catch (Exception e) {
            Log.error(name, e.toString());
            conn.close();
            onDisconnect(conn);
        }

        return conn.isConnected();
    }

    private RTMP.Packet fillAudioPacket(StreamSample sample, RTMP.Packet pkt) {
        //AACAUDIODATA: AE/AF XX ...
        //FLV tag flags: AAC <4> //44kHz <2> //16bits <1> //Mono(AE) or Stereo(AF) <1>
        //codecId=10(AACAUDIODATA)
        if (sample.subtype == 3) {
            // A config sample becomes an AAC sequence header (packet-type byte 0) at timestamp 0.
            pkt.m_body.put(audioHeaderByte);
            pkt.m_body.put((byte) 0);
            pkt.m_body.put(sample.data);
            pkt.m_nBodySize = pkt.m_body.position();

            pkt.m_headerType = 1;
            pkt.m_nTimeStamp = 0L;
        } else {
            // Other samples become raw AAC frames (packet-type byte 1), timestamped through the
            // clock offset.
            pkt.m_body.put(audioHeaderByte);
            pkt.m_body.put((byte) 1);
            pkt.m_body.put(sample.data);
            pkt.m_nBodySize = pkt.m_body.position();
            pkt.m_headerType = 0;
            pkt.m_nTimeStamp = clock.applyOffset(ticksOf(sample));
        }

        pkt.frameType = sample.subtype;
        // RTMP message type 8 is audio and 9 is video; both tracks share chunk stream 4.
        pkt.m_packetType = 8;
        pkt.m_nChannel = 4;
        return pkt;
    }

    private RTMP.Packet fillVideoPacket(StreamSample sample, RTMP.Packet pkt) {
        // A config sample becomes an AVC decoder configuration record at timestamp 0; any other
        // sample becomes one length-prefixed NAL unit, tagged key frame (0x17) for subtype 1 and
        // inter frame (0x27) otherwise.
        if (sample.subtype == 3) {
            //AVCVIDEOPACKET: 17 00 00 00 00
            //FLV tag flags: KeyFrame <4> //AVC(h264)Video <4> : 17
            //codecId=7
            byte[] nalData = new byte[sample.data.remaining()];
            // Copies the whole config out, which advances sample.data; saveConfig restores its
            // position afterwards.
            sample.data.get(nalData);
            int[] nalUnits = findNalUnits(nalData);
            int sps_offset = nalUnits[0];
            int sps_size = nalUnits[1];
            int pps_offset = nalUnits[2];
            int pps_size = nalUnits[3];
            pkt.m_body.put((byte) 0x17);
            pkt.m_body.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0);
            // configurationVersion 1, followed by profile, compatibility and level, taken from the
            // three bytes after the SPS NAL header.
            pkt.m_body.put((byte) 1);
            pkt.m_body.put(nalData[sps_offset + 1]);
            pkt.m_body.put(nalData[sps_offset + 2]);
            pkt.m_body.put(nalData[sps_offset + 3]);
            // 0xFF sets the NAL length field to 4 bytes, matching the putInt length written before
            // each frame payload.
            pkt.m_body.put((byte) 0xFF);
            pkt.m_body.put((byte) 0xE1); //num of sps: 1
            pkt.m_body.putShort((short) sps_size);
            pkt.m_body.put(nalData, sps_offset, sps_size);
            pkt.m_body.put((byte) 1);
            pkt.m_body.putShort((short) pps_size);
            pkt.m_body.put(nalData, pps_offset, pps_size);
            pkt.m_nBodySize = pkt.m_body.position();
            pkt.m_headerType = 0;
            pkt.m_nTimeStamp = 0L;
        } else {
            if (sample.subtype == 1) {
                pkt.m_body.put((byte) 0x17);
            } else {
                pkt.m_body.put((byte) 0x27);
            }

            // AVC packet type 1 (NAL unit) with composition time 0.
            pkt.m_body.put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 0);
            // The Annex B start code is dropped and replaced by a 4-byte length covering
            // everything left in the sample.
            skipStartCode(sample.data);
            pkt.m_body.putInt(sample.data.remaining());
            pkt.m_body.put(sample.data);
            pkt.m_nBodySize = pkt.m_body.position();
            pkt.m_headerType = 0;
            pkt.m_nTimeStamp = clock.applyOffset(ticksOf(sample));
        }

        pkt.frameType = sample.subtype;
        pkt.m_packetType = 9;
        pkt.m_nChannel = 4;
        return pkt;
    }

    // moves the buffer past a 3- or 4-byte Annex B start code
    public static final void skipStartCode(ByteBuffer buffer) {
        // Example: 00 00 01 65 advances 3 and 00 00 00 01 65 advances 4. Only the third byte is
        // checked, so any value other than 1 there counts as a 4-byte code.
        int position = buffer.position();
        ((Buffer) buffer).position(position + (buffer.get(position + 2) == 1 ? 3 : 4));
    }

    // returns {spsOffset, spsSize, ppsOffset, ppsSize} of an Annex B SPS/PPS config
    public static final int[] findNalUnits(byte[] bb) {
        // The first start code marks where the SPS begins, and the second marks where the SPS ends
        // and the PPS begins; the PPS runs to the end of the array. Example: 00 00 00 01, 10 SPS
        // bytes, 00 00 00 01, 4 PPS bytes (22 in all) gives {4, 10, 18, 4}. A 0 in slot 0 means no
        // start code has been found yet.
        int[] spspps = new int[4];

        int i = 0;
        while (i < bb.length) {
            // The 4-byte form is tested first, so 00 00 00 01 is not read as a 3-byte code one
            // byte later.
            if (bb[i + 0] == 0 && bb[i + 1] == 0 && bb[i + 2] == 0 && bb[i + 3] == 1) {
                if (spspps[0] == 0) {
                    i += 4;
                    spspps[0] = i;
                    continue;
                }
                if (spspps[1] != 0) {
                    continue;
                }
                spspps[1] = i - spspps[0];
                spspps[2] = i + 4;
                spspps[3] = bb.length - (i + 4);
            } else {
                if (bb[i + 0] != 0 || bb[i + 1] != 0 || bb[i + 2] != 1) {
                    i++;
                    continue;
                }
                if (spspps[0] == 0) {
                    i += 3;
                    spspps[0] = i;
                    continue;
                }
                if (spspps[1] != 0) {
                    continue;
                }
                spspps[1] = i - spspps[0];
                spspps[2] = i + 3;
                spspps[3] = bb.length - (i + 3);
            }
            break;
        }
        return spspps;
    }

    public static long timestampOf(StreamSample sample) {
        return ticksOf(sample);
    }

    public static long ticksOf(StreamSample sample) {
        // Slot 2 of the sample's perf ticks is the timestamp used for packet times, the clock
        // offset and SyncGate.
        return sample.perf.ticks[2];
    }

    private void offerAudio(RTMP.Packet pkt) {
        // audioStats counts each packet queued here and each one sent in pollAudio; isQueueFull
        // reads its pendingFrames.
        audioStats.onQueued();
        audioQueue.offer(pkt);
    }

    private RTMP.Packet pollAudio() {
        RTMP.Packet pkt = audioQueue.poll();
        if (pkt != null) {
            // A dequeued audio packet stamps slot 6 (audio sent) for every url through
            // ACTION_STATE_UPDATE.
            sendMessage(Message.obtain(null, ACTION_STATE_UPDATE, 6, 0));
            audioStats.logProgress(this.toString());
            audioStats.onFrame(pkt.m_nTimeStamp, pkt.m_nBodySize);
        }
        return pkt;
    }


    private void offerVideo(RTMP.Packet pkt) {
        videoStats.onQueued();
        videoQueue.offer(pkt);
    }

    private RTMP.Packet pollVideo() {
        RTMP.Packet pkt = videoQueue.poll();
        if (pkt != null) {
            // A dequeued video packet stamps slot 3 (video sent) for every url.
            sendMessage(Message.obtain(null, ACTION_STATE_UPDATE, 3, 0));
            videoStats.logProgress(this.toString());
            videoStats.onFrame(pkt.m_nTimeStamp, pkt.m_nBodySize);
        }
        return pkt;
    }

    private void updateSeenTracks(StreamSample inSample) {
        // Only subtype 1 samples arrive here; audio stamps slot 5 and video stamps slot 2 (video
        // key frame).
        seenTracks |= inSample.trackId;
        if (inSample.trackId == 1) {
            sendMessage(Message.obtain(null, ACTION_STATE_UPDATE, 5, 0));
        } else if (inSample.trackId == 2) {
            sendMessage(Message.obtain(null, ACTION_STATE_UPDATE, 2, 0));
        }
    }

    private RTMP.Packet obtainPacket(int size) {
        // A pooled packet that is too small goes back to the tail, and a new one is allocated with
        // at least 131072 bytes. Example: size 300 yields a 131072-byte packet, while size 200000
        // with a 131072-byte packet at the head allocates 200000. Big-endian order makes putShort
        // and putInt write network byte order.
        RTMP.Packet pkt = packetPool.poll();
        if (pkt != null && pkt.m_body.capacity() < size) {
            packetPool.offer(pkt);
            pkt = null;
        }

        if (pkt == null) {
            if (size < 131072) {
                size = 131072;
            }

            pkt = new RTMP.Packet(size);
        }

        pkt.reset();
        pkt.m_body.order(ByteOrder.BIG_ENDIAN);
        return pkt;
    }

    private void recycle(RTMP.Packet pkt) {
        packetPool.offer(pkt);
    }

    private boolean waitReady() {
        // ready is read again after the wait, so a timeout or an early wake-up still returns
        // false.
        if (!ready) {
            synchronized (lock) {
                try {
                    lock.wait(2000L);
                } catch (Exception ignored) {
                }
            }
        }

        return ready;
    }

    private void setReady(boolean ready) {
        // Acts only while not yet ready; onExit clears ready directly.
        if (!this.ready) {
            synchronized (lock) {
                try {
                    this.ready = ready;
                    lock.notifyAll();
                } catch (Exception ignored) {
                }
            }
        }

    }

    private void markAll(int state) {
        // state is the timestamps slot stamped with the current time for every url in both lists.
        for (RTMP conn : pendingConnections) {
            if (conn != null) {
                updateTimestamp(conn.url, state);
            }
        }

        for (RTMP conn : connections) {
            if (conn != null) {
                updateTimestamp(conn.url, state);
            }
        }
    }

    private void stopPublishing() {
        // Drops queued work of these types but leaves ACTION_CLOSERTMP and ACTION_STOP. Open
        // connections are closed, marked closed (4) and moved to pending, so a later
        // ACTION_OPENRTMP reopens them.
        getHandler().removeMessages(ACTION_LIST_URL);
        getHandler().removeMessages(ACTION_OPENRTMP);
        getHandler().removeMessages(ACTION_SEND);
        getHandler().removeMessages(ACTION_STATE_UPDATE);
        getHandler().removeMessages(ACTION_GUARDIAN);
        Iterator<RTMP> iter = connections.iterator();

        while (iter.hasNext()) {
            RTMP conn = iter.next();
            Log.info(name, conn + "1-close");
            conn.close();
            setState(conn.url, 4);
            Log.info(name, conn + "2-close");

            iter.remove();
            pendingConnections.add(conn);
        }

        RTMP.Packet cur;

        // Queued packets go back to the pool instead of being freed; onExit frees them.
        while ((cur = audioQueue.poll()) != null) {
            recycle(cur);
        }

        while ((cur = videoQueue.poll()) != null) {
            recycle(cur);
        }

        // Clearing seenTracks makes canPublish wait for a new video key frame, while
        // configuredTracks and the saved config packets are kept.
        seenTracks = 0;
        audioStats.reset();
        videoStats.reset();
    }

    @Override
    public String toString() {
        // Counts open, pending, pooled, queued audio and queued video packets; passed to
        // StreamStats.logProgress.
        return String.format("conn=(%d,%d) queue=(%d,%d,%d)",
                connections.size(), pendingConnections.size(),
                packetPool.size(), audioQueue.size(), videoQueue.size());
    }


    /**
     * Per-url status, read by checkTimeouts and updated by setState and updateTimestamp.
     */
    public static class TrackState {

        // 0 registered, 1 opening, 2 opened, 3 open failed, 4 closed, 5 pushing
        public int state;
        // 0 registered, 1 video config, 2 video key frame, 3 video sent,
        // 4 audio config, 5 audio frame, 6 audio sent
        public long[] timestamps;

        public TrackState() {
            // -1 matches no state code, so the first setState(url, 0) counts as a change and
            // notifies.
            this.state = -1;
            this.timestamps = new long[7];
        }
    }

    // drops audio that lags too far behind the latest video timestamp
    public static class SyncGate {
        /**
         * base is the latest video timestamp, window the allowed audio lag, and lastAudio the last
         * checked audio timestamp, which is kept only for toString.
         */
        public long base;
        public long window;
        public long lastAudio;

        public SyncGate() {
        }

        private boolean markVideo(long ts) {
            this.base = ts;
            return true;
        }

        private boolean checkAudio(long ts) {
            // Until a video sample arrives (base 0), all audio passes. Example with window 200 and
            // base 10000: audio at 9801 passes, but 9800 fails because 9800 - 10000 is not above
            // -200.
            if (this.base > 0L) {
                this.lastAudio = ts;
                return ts - this.base > -this.window;
            }
            return true;
        }

        public void reset(long window) {
            this.window = window;
            this.base = 0L;
            this.lastAudio = 0L;
        }

        @Override
        public String toString() {
            return "" + this.window + ',' + this.lastAudio + ',' + this.base;
        }

        public boolean accept(StreamSample inSample) {
            // Any track id other than 1 is treated as video and moves the base.
            long ts = RtmpPublisher.timestampOf(inSample);
            return inSample.trackId == 1 ? this.checkAudio(ts) : this.markVideo(ts);
        }
    }
}

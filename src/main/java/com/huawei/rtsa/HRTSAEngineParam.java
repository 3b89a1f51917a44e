/*
 * Collects constants and plain field holders for a native engine, each holder declaring a static
 * native nativeClassInit. initNativeClasses runs those registrations from one fixed list. The
 * transport-mode helpers convert between the names default, p2p and unitrans and their numeric
 * codes. Holders with arrays preallocate every element at the fixed maxima below, so their arrays
 * never hold null. The from methods fill fields from an Android Bundle and fall back to defaults
 * for missing keys.
 */
package com.huawei.rtsa;

import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class HRTSAEngineParam {
    /**
     * Fixed capacities: the array-bearing holders allocate three upstream entries, 25 downstream
     * entries and 16 speakers.
     */
    public static final int RTSA_MAX_UP_STREAM_NUM = 3;
    public static final int RTSA_MAX_DOWN_STREAM_NUM = 25;
    public static final int RTSA_MAX_SPEAKER_NUM = 16;

    /**
     * Scenario codes; HRTSAJoinParam defaults to HRTSA_SCENARIO_NORMAL, and its from method leaves
     * scenario untouched.
     */
    public static final int HRTSA_SCENARIO_NORMAL = 0x00;
    public static final int HRTSA_SCENARIO_LARGE = 0x01;
    public static final int HRTSA_SCENARIO_P2P= 0x02;

    public static final int HRTSA_SCENARIO_AUTO_CMD = 0x03;

    public static final int HRTSA_STREAM_TYPE_UNKNOWN = 0x00;
    public static final int HRTSA_STREAM_TYPE_MAIN = 0x01;
    public static final int HRTSA_STREAM_TYPE_SLIDES = 0x02;
    public static final int HRTSA_STREAM_TYPE_DESKTOP = 0x03;
    public static final int HRTSA_STREAM_TYPE_LD = 0x04;
    public static final int HRTSA_STREAM_TYPE_SD = 0x05;
    public static final int HRTSA_STREAM_TYPE_HD = 0x06;
    public static final int HRTSA_STREAM_TYPE_FHD = 0x07;
    public static final int HRTSA_STREAM_TYPE_THD = 0x08;

    public static final int HRTSA_REMOTE_VIDEO_STATE_STOPPED = 0;
    public static final int HRTSA_REMOTE_VIDEO_STATE_STARTING = 1;
    public static final int HRTSA_REMOTE_AUDIO_STATE_STOPPED = 0;
    public static final int HRTSA_REMOTE_AUDIO_STATE_STARTING = 1;

    public static final int HRTSA_VIDEO_VIDEO_FRAME_KEY = 0x3;
    public static final int HRTSA_VIDEO_VIDEO_FRAME_DELTA = 0x4;
    public static final int HRTSA_VIDEO_VIDEO_FRAME_ALTREF = 0x6;

    /**
     * Numeric transport codes; only 0, 1 and 2 have names in getTransportMode, so 4 maps to null.
     */
    public static final int DEFAULT_MODE = 0;
    public static final int WEBRTC_0 = 1;
    public static final int UNITRANS_RELIABLE = 2;
    public static final int UNITRANS_UNRELIABLE = 4;

    private static final String TRANSPORT_DEFAULT = "default";
    private static final String TRANSPORT_P2P = "p2p";
    private static final String TRANSPORT_UNITRANS = "unitrans";

    /**
     * Calling equals on the constant makes a null mode return false instead of throwing.
     */
    public static boolean isDefaultMode(String transportMode) {
        return TRANSPORT_DEFAULT.equals(transportMode);
    }

    public static boolean isP2PMode(String transportMode) {
        return TRANSPORT_P2P.equals(transportMode);
    }

    public static boolean isUnitransMode(String transportMode) {
        return TRANSPORT_UNITRANS.equals(transportMode);
    }

    /**
     * Makes 18 nativeClassInit calls in order; nothing records that it ran, so a second call
     * repeats every one.
     */
    public static void initNativeClasses() {
        HRTSAInitParam.nativeClassInit();
        HRTSAJoinParam.nativeClassInit();
        HRTSAEncryptionConfig.nativeClassInit();
        HRTSAFrameVideoAnalysis.nativeClassInit();
        HRTSAFrameVideoOption.nativeClassInit();
        HRTSAFrameAudioOption.nativeClassInit();
        HRTSAStreamInfo.nativeClassInit();
        HRTSABandwidthDistribution.nativeClassInit();
        UpNetworkVideoStatics.nativeClassInit();
        DownNetworkVideoStatics.nativeClassInit();
        VideoSendStatics.nativeClassInit();
        VideoRecvStatics.nativeClassInit();
        VideoSendStaticsInfo.nativeClassInit();
        VideoRecvStaticsInfo.nativeClassInit();
        AudioSendStaticsInfo.nativeClassInit();
        AudioRecvStaticsInfo.nativeClassInit();
        HRTSAAudioMaxSpeaker.nativeClassInit();
        HRTSAAudioMaxSpeakerInfo.nativeClassInit();
    }

    public static int getTransportMode(String mode) {
        // A switch on a null String throws NullPointerException, and unknown names return -1.
        // Matching is case-sensitive, so "p2p" gives 1 but "P2P" gives -1.
        switch (mode) {
            case TRANSPORT_DEFAULT:
                return DEFAULT_MODE;
            case TRANSPORT_P2P:
                return WEBRTC_0;
            case TRANSPORT_UNITRANS:
                return UNITRANS_RELIABLE;
            default:
                return -1;
        }
    }

    public static String getTransportMode(int mode) {
        // Inverse of the String overload for 0, 1 and 2, so 2 gives "unitrans"; any other code
        // gives null.
        switch (mode) {
            case DEFAULT_MODE:
                return TRANSPORT_DEFAULT;
            case WEBRTC_0:
                return TRANSPORT_P2P;
            case UNITRANS_RELIABLE:
                return TRANSPORT_UNITRANS;
            default:
                return null;
        }
    }

    public static class HRTSAAudioMaxSpeakerInfo {
        public static native void nativeClassInit();

        /**
         * Fills every slot so no element is null; a negative count throws
         * NegativeArraySizeException, and 0 gives an empty array.
         */
        public static HRTSAAudioMaxSpeaker[] createSpeakers(int count) {
            HRTSAAudioMaxSpeaker[] array = new HRTSAAudioMaxSpeaker[count];

            for (int i = 0; i < array.length; ++i) {
                array[i] = new HRTSAAudioMaxSpeaker();
            }

            return array;
        }

        public int size;
        /**
         * Always 16 fresh entries per instance, independent of size.
         */
        public final HRTSAAudioMaxSpeaker[] speaker = createSpeakers(RTSA_MAX_SPEAKER_NUM);
    }

    public static class HRTSAAudioMaxSpeaker {
        public static native void nativeClassInit();

        public String userId;
        public int volume;
    }

    public static class AudioRecvStaticsInfo {
        public static native void nativeClassInit();
        /**
         * rtt and jitter start at 0 explicitly; the other counters get Java's default 0 as well.
         */
        public int rtt = 0;
        public int pktLoss = 0;                // Packet loss rate
        public int jitter = 0;
        public int pktReceived;                // Total received packets
        public int pktLostCnt;                 // Cumulative number of lost packets
        public int recvBiteRate;               // Received bitrate

        /**
         * The short form orders rtt, recvBiteRate, jitter, unlike toString.
         */
        public String toShortString() {
            return rtt + "," + recvBiteRate + "," + jitter;
        }

        @Override
        public String toString() {
            // All six fields, comma-separated in declaration order, e.g. "20,0,5,1000,0,64".
            StringBuilder sb = new StringBuilder();
            sb.append(rtt).append(",");
            sb.append(pktLoss).append(",");
            sb.append(jitter).append(",");
            sb.append(pktReceived).append(",");
            sb.append(pktLostCnt).append(",");
            sb.append(recvBiteRate);
            return sb.toString();
        }
    };

    public static class AudioSendStaticsInfo {
        public static native void nativeClassInit();
        public int rtt = 0;
        public int pktSent;                    // Total sent packets
        public int pktLoss;                    // Packet loss rate
        public int sendBiteRate;               // Sent bitrate

        public String toShortString() {
            // The short form is rtt then sendBiteRate.
            return rtt + "," + sendBiteRate;
        }

        @Override
        public String toString() {
            // Four fields, comma-separated in declaration order.
            StringBuilder sb = new StringBuilder();
            sb.append(rtt).append(",");
            sb.append(pktSent).append(",");
            sb.append(pktLoss).append(",");
            sb.append(sendBiteRate);
            return sb.toString();
        }
    };

    public static class VideoRecvStaticsInfo {
        public static native void nativeClassInit();

        /**
         * Same fill pattern as createSpeakers, bounded by count rather than array.length; the two
         * are equal here.
         */
        public static VideoRecvStatics[] createRecvStatics(int count) {
            VideoRecvStatics[] array = new VideoRecvStatics[count];

            for (int i = 0; i < count; ++i) {
                array[i] = new VideoRecvStatics();
            }

            return array;
        }

        public int streamNum;
        /**
         * Always 25 entries, one per possible downstream; streamNum is a separate field.
         */
        public final VideoRecvStatics[] recvStatics = createRecvStatics(RTSA_MAX_DOWN_STREAM_NUM);
    }

    public static class VideoSendStaticsInfo {
        public static native void nativeClassInit();

        public static VideoSendStatics[] createSendStatics(int count) {
            VideoSendStatics[] array = new VideoSendStatics[count];

            for (int i = 0; i < count; ++i) {
                array[i] = new VideoSendStatics();
            }

            return array;
        }

        public int streamNum;
        /**
         * Always 3 entries, one per possible upstream.
         */
        public final VideoSendStatics[] sendStatics = createSendStatics(RTSA_MAX_UP_STREAM_NUM);
    }

    public static class VideoRecvStatics {
        public static native void nativeClassInit();
        public String uid;              // User id of the remote end
        public int streamType;          // Video stream type
        public int frameRate;           // Received video frame rate
        public int estRecvBitRate;      // Estimated downlink bandwidth
        public int mediaBitrate;        // Receiving bitrate
        public int intralFrameOriginBitrate; // Average key frame size
        public int dropDeltaFrameNum;        // Number of discarded delta frames
        public int totalFrozenTime;          // Local end freeze time
        public int buildFrameDelay;          // Local video buffering delay
        public int networkBitrate;      // Network estimation bitrate

    }
    public static class VideoSendStatics {
        public static native void nativeClassInit();
        public String uid;   // Current user id
        public int streamType;           //  Video stream type
        public int frameRate;            // Sent video frame rate
        public int estSendBitrate;       // Estimate uplink bandwidth
        public int mediaBitrate;         // Sending bitrate
        public int intralFrameOriginBitrate;  // Average key frame size
        public int divideFrameDelay;          // Video sub-frame and transmission delay
        public int encodeType;           // Encoding type
        public int networkBitrate;       //   Network estimation bitrate

    }

    public static class DownNetworkVideoStatics {
        public static native void nativeClassInit();
        public int netState = 0;            // Network state level returned by the SDK
        public int lostRate = 0;            // Current packet loss rate
        public int longTermLossRate = 0;    // Long-term packet loss rate
        public int avgdelay = 0;            // Average delay
        public int curRecvBitRate = 0;      // Current received bit rate
        /**
         * Unlike the int counters here, the cumulative byte total is a long.
         */
        public long totalByte = 0;          // Cumulative received bytes
        public int totalPacketNum = 0;      // Cumulative number of packets received
        public int estimateBitRate = 0;     // Estimated downlink bandwidth
        public int streamNum = 0;           // Number of streams received

        public String toShortString() {
            // The short form is avgdelay, curRecvBitRate, estimateBitRate.
            return avgdelay + "," + curRecvBitRate + "," + estimateBitRate;
        }

        @Override
        public String toString() {
            // Nine fields, comma-separated in declaration order.
            StringBuilder sb = new StringBuilder();
            sb.append(netState).append(",");
            sb.append(lostRate).append(",");
            sb.append(longTermLossRate).append(",");
            sb.append(avgdelay).append(",");
            sb.append(curRecvBitRate).append(",");
            sb.append(totalByte).append(",");
            sb.append(totalPacketNum).append(",");
            sb.append(estimateBitRate).append(",");
            sb.append(streamNum);
            return sb.toString();
        }
    }

    public static class UpNetworkVideoStatics {
        public static native void nativeClassInit();
        public int avgdelay = 0;
        public long totalByte = 0;
        public int totalPacketNum = 0;
        public int curSendBitRate = 0;
        public int estimateBitRate = 0; // Estimated uplink bandwidth
        public int streamNum = 0;

        public String toShortString() {
            // The short form is avgdelay, curSendBitRate, estimateBitRate.
            return avgdelay + "," + curSendBitRate + "," + estimateBitRate;
        }

        @Override
        public String toString() {
            // Six fields, comma-separated in declaration order.
            StringBuilder sb = new StringBuilder();
            sb.append(avgdelay).append(",");
            sb.append(totalByte).append(",");
            sb.append(totalPacketNum).append(",");
            sb.append(curSendBitRate).append(",");
            sb.append(estimateBitRate).append(",");
            sb.append(streamNum);
            return sb.toString();
        }
    }

    public static class HRTSABandwidthDistribution {
        public static native void nativeClassInit();

        public static HRTSAStreamInfo[] createStreamInfos(int count) {
            HRTSAStreamInfo[] array = new HRTSAStreamInfo[count];

            for (int i = 0; i < count; ++i) {
                array[i] = new HRTSAStreamInfo();
            }

            return array;
        }

        /**
         * Three stream entries, the upstream maximum, each starting with type and bitrate 0.
         */
        public final HRTSAStreamInfo[] streamInfo = createStreamInfos(RTSA_MAX_UP_STREAM_NUM);
    }

    public static class HRTSAStreamInfo {
        public static native void nativeClassInit();
        public int streamType;
        public int bitrate;
    }

    public static class HRTSAFrameAudioOption {
        public static native void nativeClassInit();
        public int volume;
    }

    public static class HRTSAFrameVideoOption {
        public static native void nativeClassInit();
        public int frameType;
        public long timeSample;
        /**
         * Final, so each option owns one analysis object that is updated in place and never
         * swapped.
         */
        public final HRTSAFrameVideoAnalysis analysisInfo = new HRTSAFrameVideoAnalysis();
        public int uiHeight;
        public int uiWidth;
        /**
         * A direct 15-byte buffer allocated once per option; because the field is final, the same
         * buffer is reused.
         */
        public final ByteBuffer metaData = ByteBuffer.allocateDirect(15);

        public HRTSAFrameVideoOption() {
            // BIG_ENDIAN is already the order of a new ByteBuffer, so this makes the default
            // explicit.
            metaData.order(ByteOrder.BIG_ENDIAN);
        }
    }

    public static class HRTSAFrameVideoAnalysis {
        public static native void nativeClassInit();
        public int layerId;
        public int refFrameTs;
    }

    public static class HRTSAEncryptionConfig {
        public static native void nativeClassInit();
        public int cryptionMode;  // Encryption Mode
        public int suiteType;     // Cipher suite
        public byte[] cryptionSec;  // Secret
        public int secFormat;  // Secret format
    }

    public static class HRTSAJoinParam {
        public static native void nativeClassInit();
        public String appId;
        public String roomId;
        public String userId;
        /**
         * ctime and scenario have defaults; the String ids stay null until from is called.
         */
        public long ctime = 0;
        public int scenario = HRTSA_SCENARIO_NORMAL;
        public String token;

        public HRTSAJoinParam from(Bundle info) {
            // Each id prefers the rtsa-prefixed key, then the plain key, then "", so roomId "r1"
            // with no rtsaRoomId gives "r1".
            appId = info.getString("rtsaAppId", info.getString("appId", ""));
            roomId = info.getString("rtsaRoomId", info.getString("roomId", ""));
            userId = info.getString("rtsaUserId", info.getString("userId", ""));
            // Bundle.getLong returns 0 when ctime is missing or is not a long.
            ctime = info.getLong("ctime");
            token = info.getString("rtsaToken", info.getString("token", ""));
            return this;
        }

        @Override
        public String toString() {
            // Five fields in declaration order, comma-separated; scenario is not included.
            StringBuilder sb = new StringBuilder();
            sb.append(appId).append(",");
            sb.append(roomId).append(",");
            sb.append(userId).append(",");
            sb.append(ctime).append(",");
            sb.append(token);
            return sb.toString();
        }
    };

    public static class HRTSAInitConfig {
        public static native void nativeClassInit();
        public String grsRootPath;     // Root directory of grs configuration files
        public String caFilePath;     //  Certificate file path
    };

    public static class HRTSACreateParam {
        public static native void nativeClassInit();
        public String appId;
        public String countryCode;
        public String logPath;
        /**
         * Defaults: log filter 0, log size 30, relay mode 0 and event tracking on; no from method
         * fills this holder.
         */
        public int logFilter = 0;
        public int logSize = 30;
        public int relayMode = 0;
        public boolean enableEventTracking = true;
    };

    public static class HRTSAInitParam {
        public static native void nativeClassInit();
        public String countryCode = "CN";
        public String logPath;
        public int logFilter = 4;
        public int logSize = 100;
        /**
         * The default 1 equals WEBRTC_0, which getTransportMode names "p2p".
         */
        public int transportMode = 1;
        public String grsPath;
        public int cryptionMode = -1;     // Encryption mode.
        /**
         * Starts at 0 and is changed only by from or by direct assignment.
         */
        public int maxTotalBandwidth; // Max total upload bandwidth

        public HRTSAInitParam from(final Bundle info) {
            // Each key falls back to the field's current value, so a Bundle holding only logSize
            // 50 changes logSize alone and keeps countryCode "CN". A value of the wrong type also
            // yields the fallback.
            countryCode = info.getString("countryCode", countryCode);
            logPath = info.getString("logPath", logPath);
            logFilter = info.getInt("logFilter", logFilter);
            logSize = info.getInt("logSize", logSize);
            transportMode = info.getInt("transportMode", transportMode);
            grsPath = info.getString("grsPath", grsPath);
            cryptionMode = info.getInt("cryptionMode", cryptionMode);
            maxTotalBandwidth = info.getInt("maxTotalBandwidth", maxTotalBandwidth);
            return this;
        }
    };
}

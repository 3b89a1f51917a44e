package com.zallevan.client.player;

/** The room latency of a session: the time from the engine's launch to the first frame, sent to the room's UI. */
final class LatencyMonitor {

    private static volatile long latency = -1;

    private LatencyMonitor() {
    }

    static void start(long launchMillis, long firstFrameMillis) {
        latency = firstFrameMillis - launchMillis;
        AcsPlayerService.getInstance().sendRoomLatency(latency);
    }

    static void stop() {
        latency = -1;
    }
}

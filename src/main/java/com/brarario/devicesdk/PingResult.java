package com.brarario.devicesdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速诊断的 Ping 结果 (往返时间单位: 毫秒, -1 表示超时)
 */
public class PingResult {
    public int packetsSent;
    public int packetsReceived;
    public long minRtt = Long.MAX_VALUE;
    public long maxRtt;
    public long avgRtt;
    public final List<Long> rtts = new ArrayList<>();

    /** 丢包率 (百分比) */
    public int getLossRate() {
        return packetsSent == 0 ? 0 : (packetsSent - packetsReceived) * 100 / packetsSent;
    }
}

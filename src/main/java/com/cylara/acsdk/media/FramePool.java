/*
 * Process-wide free lists that recycle frame samples, statistic records and direct byte buffers so
 * hot paths can reuse objects instead of allocating. Each obtain method polls its queue and
 * allocates only when nothing usable is there; each recycle method offers the object back with no
 * size limit or duplicate check, so an object recycled twice can be handed to two callers.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class FramePool {
    public static final Queue<FrameSample> frames = new LinkedBlockingQueue<>();
    public static final Queue<AcsStatistic.AcsPerf> perfs = new ConcurrentLinkedQueue<>();
    public static final Queue<ByteBuffer> buffers = new ConcurrentLinkedQueue<>();

    /**
     * Examines only one pooled buffer. Example: with a 2048-byte buffer pooled, obtainBuffer(5000)
     * puts it back and allocates 5000 bytes; obtainBuffer(100) on an empty pool allocates 2048.
     */
    public static ByteBuffer obtainBuffer(int size) {
        // 从空闲队列中取一个buffer
        ByteBuffer buffer = buffers.poll();
        // 如果取到了buffer但是容量不足则放回队列
        if (buffer != null && buffer.capacity() < size) {
            buffers.offer(buffer);
            buffer = null;
        }
        // 没有可用的buffer时分配一个新的
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(Math.max(size, 2048));
        }
        // 恢复初始状态
        ((Buffer) buffer).clear();
        return buffer;
    }

    public static FrameSample obtainFrame(int trackId) {
        FrameSample frame = frames.poll();
        if (frame == null) {
            // 没有空闲时才分配新的帧，否则重用回收的帧
            frame = new FrameSample();
        } else {
            frame.reset();
        }
        // Set after reset() so a reused frame never keeps its previous track id.
        frame.trackId = trackId;
        return frame;
    }

    public static AcsStatistic.AcsPerf obtainPerf() {
        AcsStatistic.AcsPerf perf = perfs.poll();
        if (perf == null) {
            perf = new AcsStatistic.AcsPerf();
        } else {
            perf.reset();
        }
        return perf;
    }

    public static void recycleFrame(FrameSample frame) {
        frames.offer(frame);
    }

    public static void recyclePerf(AcsStatistic.AcsPerf perf) {
        perfs.offer(perf);
    }

    public static void recycleBuffer(ByteBuffer buffer) {
        buffers.offer(buffer);
    }

    public static void recycleAll(Queue queue) {
        // Drains the given queue completely; elements of any other type are removed and dropped
        // rather than pooled.
        for (Object frameSample = queue.poll(); frameSample != null; frameSample = queue.poll()) {
            if (frameSample instanceof FrameSample)
                recycleFrame((FrameSample) frameSample);
            else if (frameSample instanceof AcsStatistic.AcsPerf)
                recyclePerf((AcsStatistic.AcsPerf) frameSample);
            else if (frameSample instanceof ByteBuffer)
                recycleBuffer((ByteBuffer) frameSample);
        }
    }

    public static void logSizes() {
        Log.info("Mempool", "mFrameQueue.size() = " + frames.size());
        Log.info("Mempool", "mPerfQueue.size() = " + perfs.size());
        Log.info("Mempool", "mBufferQueue.size() = " + buffers.size());
    }
}

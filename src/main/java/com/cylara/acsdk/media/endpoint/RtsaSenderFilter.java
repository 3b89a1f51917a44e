/*
 * Sends stream samples and puts the latest subtype3 sample in front of each subtype1 sample. A
 * subtype3 sample is cached as the header and is not sent. Other samples are sent unchanged. Sent
 * samples also go to the next filter, and process returns whether the send result was positive.
 */
package com.cylara.acsdk.media.endpoint;

import com.cylara.acsdk.adapter.Context;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RtsaSenderFilter extends BaseFilter {
    public ByteBuffer directBuffer; // grow only
    /**
     * Header data longer than 128 bytes makes put throw BufferOverflowException.
     */
    public final ByteBuffer header = ByteBuffer.allocate(128); // last header sample

    public RtsaSenderFilter() {
        super("RtsaSenderFilter", 0, null);
    }

    @Override
    public boolean process(Object sample) {
        StreamSample s = (StreamSample) sample;
        // mark and reset leave the incoming sample's position unchanged after its bytes are
        // copied.
        if (s.isSubtype3()) {
            ((Buffer) header).clear();
            ((Buffer) s.data).mark();
            ((Buffer) header.put(s.data)).flip();
            ((Buffer) s.data).reset();
            return true;
        }

        boolean r; // true when the sender reported a positive result

        if (s.isSubtype1()) {
            // The size comes from capacity, not remaining bytes. Example: capacity 1000 gives
            // max(1128, 1500) = 1500 bytes, and capacity 100 gives max(228, 150) = 228.
            int needed = s.data.capacity();
            if (directBuffer == null || directBuffer.capacity() < needed + header.capacity()) {
                // room for header and data, with extra space to grow
                directBuffer = ByteBuffer.allocateDirect(Math.max(needed + header.capacity(), needed + (needed >> 1)));
            }
            ((Buffer) directBuffer).clear();

            // combine header and data in directBuffer for sending
            ((Buffer) header).mark();
            ((Buffer) s.data).mark();
            // The earlier flip left header at position 0 with its limit at the cached length, so
            // only the cached header bytes are copied.
            directBuffer.put(header).put(s.data);
            ((Buffer) header).reset();
            ((Buffer) s.data).reset();
            ((Buffer) directBuffer).flip();

            ByteBuffer o = s.data;
            // The next filter also sees the combined buffer, because s.data is restored only after
            // it returns. The finally block restores it even if send throws.
            s.data = directBuffer;
            try {
                r = Context.getInstance().send(s.trackId, s) > 0;
                if (next != null) next.process(sample);
            } finally {
                s.data = o;
            }
        } else {
            r = Context.getInstance().send(s.trackId, s) > 0;
            if (next != null) next.process(sample);
        }

        return r;
    }
}

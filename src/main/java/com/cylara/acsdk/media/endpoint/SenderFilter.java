/*
 * Passes each StreamSample or FrameSample to the context's send with its track id, then forwards
 * it to the next filter if one is set. Returns true only for a positive send result. Any other
 * sample type is neither sent nor forwarded and gives false.
 */
package com.cylara.acsdk.media.endpoint;

import com.cylara.acsdk.adapter.Context;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.BaseFilter;

public final class SenderFilter extends BaseFilter {
    public SenderFilter() {
        super("SenderFilter", 0, null);
    }

    @Override
    public boolean process(Object sample) {
        boolean r = false; // true when the sender reported a positive result

        if (sample instanceof StreamSample) {
            StreamSample s = (StreamSample) sample;
            r = Context.getInstance().send(s.trackId, s) > 0;
            if (next != null) next.process(sample);
        } else if (sample instanceof FrameSample) {
            FrameSample s = (FrameSample) sample;
            r = Context.getInstance().send(s.trackId, s) > 0;
            if (next != null) next.process(sample);
        }

        return r;
    }
}

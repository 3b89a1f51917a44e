/*
 * Terminal stage with no next filter; process() drops each sample, returning false.
 */
package com.cylara.acsdk.media;

public class FakeFilter extends BaseFilter {
    public FakeFilter(int trackId) {
        super("FakeFilter", trackId, null);
    }

    @Override
    public boolean process(Object sample) {
        return false;
    }
}

/*
 * Callback that receives one AcsInput touch sample per call.
 */
package com.cylara.acsdk.player;

import com.cylara.acsdk.core.AcsInput;

public interface TouchListener
{
    void onTouchSample(AcsInput.TouchSample sample);
}

/*
 * Supplies the constant signature that checkHotFixSign compares with the loaded FixInfo's sign.
 */
package com.sq.sdk.cloudgame.handler;

import com.sq.sdkhotfix.bean.BaseHotFixSign;

public class HotFixSign extends BaseHotFixSign {

    @Override
    public String getHotFixSign() {
        return "7b442740-b455-4989-975a-109848208aea-20250424172958";
    }
}

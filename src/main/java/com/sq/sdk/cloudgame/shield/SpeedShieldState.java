/*
 * Keeps a shared collected flag. The nested Holder creates the single instance only when it is
 * first accessed.
 */
package com.sq.sdk.cloudgame.shield;

public class SpeedShieldState {

    public static final class Holder{
        public static final SpeedShieldState INSTANCE = new SpeedShieldState();
    }

    public boolean collected;

    /**
     * Returns the value it stored, so a call can also be used as an expression.
     */
    public static boolean setCollected(SpeedShieldState state, boolean b) {
        state.collected = b;
        return b;
    }

}

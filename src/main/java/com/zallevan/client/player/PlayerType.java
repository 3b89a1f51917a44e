package com.zallevan.client.player;

/** The engine's player kinds; the ordinal is the engine's player type number (a join bundle's "playerType"). */
public enum PlayerType {
    PLAYER_ACS,
    PLAYER_RTSA,
    PLAYER_RTSA_V3
}

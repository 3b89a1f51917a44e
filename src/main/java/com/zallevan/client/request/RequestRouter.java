/*
 * Holds the process-wide player type and maps it to one of four shared request objects, chosen by
 * player kind and by the client-token flag. Changing the type through setPlayerType also pushes
 * the matching code to PlayerAdapter and moves the session bundle to the newly selected request.
 * Environment and project id calls pass straight through to IRequest.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.Bundle;

import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.player.RetryHelper;
import com.cylara.acsdk.adapter.PlayerAdapter;

public final class RequestRouter {
    public static final RtsaPlayerRequest rtsaRequest = new RtsaPlayerRequest();

    public static final DefaultPlayerRequest defaultRequest = new DefaultPlayerRequest();
    public static final AcsClientTokenPlayerRequest acsClientTokenRequest = new AcsClientTokenPlayerRequest();
    public static final RtsaClientTokenPlayerRequest rtsaClientTokenRequest = new RtsaClientTokenPlayerRequest();
    /**
     * Assigning this directly skips the PlayerAdapter update and the bundle move that
     * setPlayerType performs.
     */
    public static PlayerType playerType = PlayerType.PLAYER_ACS;

    public static PlayerType getPlayerType() {
        return  playerType;
    }

    public static boolean isRtsaPlayer() {
        return playerType == PlayerType.PLAYER_RTSA || playerType == PlayerType.PLAYER_RTSA_V3;
    }

    /**
     * RTSA maps to 1, RTSA V3 to 2 and every other kind, ACS included, to 0. The parameter shadows
     * the static field, which is not changed here.
     */
    public static void applyPlayerType(PlayerType playerType) {
        switch (playerType) {
            case PLAYER_RTSA:
                PlayerAdapter.setPlayerType(1);
                break;
            case PLAYER_RTSA_V3:
                PlayerAdapter.setPlayerType(2);
                break;
            default:
                PlayerAdapter.setPlayerType(0);
                break;
        }
    }

    public static final IRequestV2 getCurrentRequest() {
        return getRequest(playerType);
    }

    public static final IRequestV2 getRequest(PlayerType type) {
        switch (type) {
            case PLAYER_RTSA_V3:
            case PLAYER_RTSA:
                // The flag is read on every lookup, so flipping it also changes which object later
                // calls reach, without moving the bundle.
                return CloudAppClientInternal.Flags.USE_CLIENT_TOKEN ? rtsaClientTokenRequest : rtsaRequest;
            default:
                return CloudAppClientInternal.Flags.USE_CLIENT_TOKEN ? acsClientTokenRequest : defaultRequest;
        }
    }

    /** Switches the player kind; the session's bundle moves to the request class of the new kind. */
    public static void setPlayerType(PlayerType type) {
        IRequestV2 last = getCurrentRequest();
        playerType = type;
        applyPlayerType(type);
        IRequestV2 next = getCurrentRequest();
        // The bundle moves only when the selected object changes and the old one holds a bundle.
        // For example, without client token ACS to RTSA moves it, while RTSA to RTSA V3 keeps the
        // same object and does not.
        if (next != last && last.getBundle() != null) {
            next.putBundle(last.getBundle());
        }
    }

    /** Before a start or join: the engine is told the player kind of this session. */
    public static void prepare(Context context) {
        // Re-sends the current type's code; the context argument is not used.
        applyPlayerType(playerType);
    }

    public static void init(Context context) {
        prepare(context);
    }

    public static void resetBundle(Bundle bundle) {
        getCurrentRequest().putBundle(bundle);
    }

    public static boolean isReconnecting() {
        return RetryHelper.getInstance().isRetrying();
    }

    public static void setEnv(CloudAppEnv env) {
        IRequest.setEnv(env);
    }

    public static CloudAppEnv getEnv() {
        return IRequest.getEnv();
    }

    public static void setProjectId(String projectId) {
        IRequest.setProjectId(projectId);
    }

    public static void syncBundle(Context context) {
        try {
            IRequestV2 lastRequest = getCurrentRequest();
            IRequestV2 nextRequest = getCurrentRequest();
            nextRequest.putBundle(lastRequest.getBundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

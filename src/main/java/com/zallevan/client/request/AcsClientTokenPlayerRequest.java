package com.zallevan.client.request;

/**
 * The ACS player's requests when the app signs in with a client token (CloudAppClient.useClientTokenApi): IRequest
 * picks the client-token paths and form bodies by CloudAppClientInternal.Flags.USE_CLIENT_TOKEN; this instance keeps
 * that session's bundle apart from the plain one.
 */
public class AcsClientTokenPlayerRequest extends DefaultPlayerRequest {
}

package com.zallevan.client.request;

/** The RTSA player's requests under a client token; see AcsClientTokenPlayerRequest. */
public class RtsaClientTokenPlayerRequest extends RtsaPlayerRequest {
}

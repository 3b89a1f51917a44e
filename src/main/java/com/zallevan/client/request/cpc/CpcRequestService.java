package com.zallevan.client.request.cpc;

/** The CPC client API as a service: ClientApiService extends it; its calls stand in ClientApiService. */
public interface CpcRequestService {
}

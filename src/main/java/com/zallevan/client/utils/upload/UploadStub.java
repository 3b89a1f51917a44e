package com.zallevan.client.utils.upload;

public class UploadStub {
}

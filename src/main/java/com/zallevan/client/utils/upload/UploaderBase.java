package com.zallevan.client.utils.upload;

/** The base of the client's uploaders (ObsUploader); its work is all in the subclass's static members. */
public abstract class UploaderBase {
}

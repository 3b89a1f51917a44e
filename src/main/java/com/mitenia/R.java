package com.mitenia;

public final class R {

    private R() {

    }
}

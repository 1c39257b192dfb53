package com.cyrafen.util.facebook;

public final class R {
    private R() {
    }
}

package com.cyrafen.util.appsflyer;

public final class R {
    private R(){}
}

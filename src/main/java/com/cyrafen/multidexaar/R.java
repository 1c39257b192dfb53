package com.cyrafen.multidexaar;

public final class R {
    private R(){}
}

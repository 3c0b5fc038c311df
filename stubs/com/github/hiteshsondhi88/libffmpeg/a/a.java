// Stand-in for libffmpeg's "a command is already running" exception (obfuscated name).
package com.github.hiteshsondhi88.libffmpeg.a;

public class a extends Exception {

    public a(String message) {
        super(message);
    }
}

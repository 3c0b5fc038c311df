// Stand-in for libffmpeg's response handler (obfuscated names): a() start, b(line) each output line,
// a(output) success, c(output) failure, b() finish.
package com.github.hiteshsondhi88.libffmpeg;

public interface d {
    void a();
    void b(String line);
    void a(String output);
    void c(String output);
    void b();
}

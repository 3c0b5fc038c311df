// Stand-in for libffmpeg's runner: a(args, handler) runs Debian's ffmpeg with those args off the main
// thread, one command at a time, and calls the handler on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    public void a(final String[] args, final d handler) throws com.github.hiteshsondhi88.libffmpeg.a.a {
        if (running) throw new com.github.hiteshsondhi88.libffmpeg.a.a("FFmpeg command is already running");
        running = true;
        handler.a();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean ok = false;
                try {
                    List<String> command = new ArrayList<>();
                    command.add("ffmpeg");
                    command.addAll(Arrays.asList(args));
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String l = line;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.b(l);
                            }
                        });
                    }
                    ok = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                }
                final boolean success = ok;
                final String all = output.toString();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) handler.a(all); else handler.c(all);
                        handler.b();
                    }
                });
            }
        }).start();
    }
}

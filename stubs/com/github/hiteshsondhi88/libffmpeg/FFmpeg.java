// Stand-in for libffmpeg's runner: execute(args, handler) runs Debian's ffmpeg with those args off the main
// thread, one command at a time, and calls the handler on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts ffmpeg from the PATH as a child process with stderr merged into stdout and stdin closed,
 * and clears the running flag on the main thread just before onSuccess or onFailure, so those
 * callbacks may already call execute again.
 */
public class FFmpeg {

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    public void execute(final String[] args, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        running = true;
        handler.onStart();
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
                                handler.onProgress(l);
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
                        if (success) handler.onSuccess(all); else handler.onFailure(all);
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}

// Stand-in for libffmpeg's response handler: onStart, onProgress with each output line, onSuccess or
// onFailure with the whole output, then onFinish.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {
    void onStart();
    void onProgress(String line);
    void onSuccess(String output);
    void onFailure(String output);
    void onFinish();
}

/*
 * Keeps one FFmpeg runner in a static field: the first getInstance call creates it along with the
 * loader, and later calls return those same objects.
 */
package com.elvitec;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

// holds the one ffmpeg runner of the app
public class FfmpegLoader {

    public static FFmpeg ffmpeg;
    private static FfmpegLoader instance;

    public static FfmpegLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegLoader();
            ffmpeg = new FFmpeg();
        }
        return instance;
    }
}

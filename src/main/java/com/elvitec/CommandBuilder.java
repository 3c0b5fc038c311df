/*
 * Assembles FFmpeg arguments for four jobs: overlaying a scaled video on a 480x480 canvas,
 * trimming, muxing music under a video, and blending an effect video over a video. The scale and
 * blend builders return space-joined strings with unquoted paths, while trim and merge return
 * String arrays. The commands from buildBlendCommands must run in list order, since later ones
 * read files that earlier ones write.
 */
package com.elvitec;

import com.elvitec.bitmaputil.MediaInfo;
import com.elvitec.bitmaputil.MediaUtils;

import java.util.ArrayList;

public class CommandBuilder {

	public static String buildScaleFilterArgs(String inputVideoPath, String outputFile, int overlayWidth, int overlayHeight, int x, int y) {
		// A blank nullsrc is the base. The input is scaled to overlayWidth with height -2, which
		// keeps the aspect ratio rounded to an even number, then laid at x,y. shortest=1 ends the
		// output with the input, since nullsrc never ends.
		return "-i " + inputVideoPath + " " + 
				"-filter_complex " +
				"nullsrc=size=480x480" +
				"[base];" +
				"[0:v]setpts=PTS-STARTPTS,scale=" + overlayWidth + ":-2[upperleft];" +
				"[base][upperleft]overlay=shortest=1:x="+x+":y="+y+" " + 
				"-vcodec mpeg4 " +
				"-preset ultrafast " +
				"-q:v 1 " +
				"-strict experimental "+
				outputFile;
	}
	
	public static String[] buildTrimArgs(String inputVideoPath, String outputFile, String startTime, String seconds) {
		// With -ss before -i the input itself is seeked, and -c copy skips re-encoding, so the cut
		// can land on keyframes.
		return new String[] {
				"-ss",
				"" + startTime, 
				"-i", 
				inputVideoPath,
				"-t", 
				"" + seconds, 
				"-c", 
				"copy", 
				outputFile
		};
	}

	public static String[] buildMergeArgs(String inputPath, String musicPath, String outputFile, long videoDuration, long musicDuration) {
		String[] args;
		// Video is copied and music is encoded to AAC. When the music is longer, e.g. 15000
		// against 10000, -shortest stops the output at the video's end; equal or shorter music
		// gets no -shortest.
		if (musicDuration > videoDuration) {
			args = new String[] {
					"-i",
					inputPath,
					"-i",
					musicPath,
					"-acodec",
					"aac",
					"-vcodec",
					"copy",
					"-map",
					"0:0",
					"-map",
					"1:0",
					"-strict",
					"-2",
					"-shortest",
					outputFile
		   };
		} else {
			args = new String[] {
					"-i",
					inputPath,
					"-i",
					musicPath,
					"-acodec",
					"aac",
					"-vcodec",
					"copy",
					"-map",
					"0:0",
					"-map",
					"1:0",
					"-strict",
					"-2",
					outputFile
		   };
		}
		return args;
	}


	public static ArrayList<String> buildBlendCommands(String inputVideoPath, String outputFile, MediaInfo effect) {
		ArrayList<String> commands = new ArrayList<>();
		String effectVideoFileName = AppPaths.getEffectVideoFile(effect.title);
		// Temp names are built once and reused in every command, since each getOutputTempFile call
		// prefixes the current timestamp.
		String effectTsFileName = AppPaths.getOutputTempFile("ts.ts");
		String effectSumFileName = AppPaths.getOutputTempFile("effectSum.mp4");
		
		// check if we need to prepare a blending effect
		long videoDur = MediaUtils.getVideoDuration(inputVideoPath);
		// The effect length is scaled by 1000 to compare with videoDur. With effect.duration 5 and
		// a video of 12000, i=1 and i=2 fail and i=3 passes (12000 < 15000), so the result is
		// concat:ts|ts|ts.
		int multiplier = 19; // when no fewer repeats cover the video
		if (videoDur > effect.duration*1000) { // the video is longer than the effect
			for (int i = 1; i <20; i++) {  // the effect is repeated at most 19 times
				if (videoDur < effect.duration*1000*i) { // we can use this multiplier
					multiplier = i;
					break;
				}
			}
			String files="concat:"+effectTsFileName;
			for (int i=2; i <= multiplier; i++) {
				files=files+"|"+effectTsFileName;
			}
			// The effect is remuxed to MPEG-TS and capped at 30 seconds, because the concat:
			// protocol joins TS segments byte by byte.
			commands.add("-i " + effectVideoFileName + " -c copy -bsf h264_mp4toannexb -t 30 " +effectTsFileName);
			commands.add("-i " + files + " -c copy -bsf:a aac_adtstoasc " +  effectSumFileName);
			
			commands.add("-i " + inputVideoPath + " " +
					"-i " + effectSumFileName + " " +
					"-filter_complex " +
					"[0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 " +
					"-vcodec mpeg4 " +
					"-q:v 1 " +
					"-preset ultrafast " +
					"-strict experimental "+
					"-shortest " +
					
					outputFile);
		} else {
			// An effect at least as long as the video is blended directly, and -shortest trims the
			// output to the video.
			commands.add("-i " + inputVideoPath + " " +
					"-i "+effectVideoFileName + " " +
					"-filter_complex " +
					"[0:v][1:v]blend=shortest=1:all_mode='overlay':c0_opacity=0.6 " +
					"-vcodec mpeg4 " +
					"-q:v 1 " +
					"-preset ultrafast " +
					"-strict experimental "+
					"-shortest "
					+ outputFile);
		}
		
		return commands;
	}

}

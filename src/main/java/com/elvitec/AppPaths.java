/*
 * Builds the app's remote URLs by appending fixed paths to AppConfig.serverUrl, and its local
 * paths under a folder on external storage named after AppConfig.packageName. Most getters only
 * join strings. The four directory getters for effect video, input image, music and border theme
 * also call MediaUtils.ensureDir first. createAppDirectories builds the whole local tree and adds
 * .nomedia markers, so it should run before code writes into folders whose getters create nothing.
 * The output and output-temp file getters put MediaUtils.timestamp() in front of the name, so a
 * caller must keep the returned path rather than call again to find the same file.
 */
package com.elvitec;

import android.os.Environment;
import android.util.Log;

import com.elvitec.bitmaputil.MediaUtils;

import java.io.File;

public class AppPaths {

	/**
	 * Evaluated once when the class loads, so later changes to AppConfig.packageName do not move
	 * the root.
	 */
	public static String rootDir = Environment.getExternalStorageDirectory()
			.getPath() + "/" + AppConfig.packageName;

	// server paths
	public static String getMusicListUrl() {
		return AppConfig.serverUrl + "/public_html/android_ads/get_all_music.php";
	}

	public static String getEffectVideoListUrl() {
		return AppConfig.serverUrl
				+ "/public_html/android_ads/get_all_effect_video.php";
	}

	public static String getCreativeVideoListUrl() {
		return AppConfig.serverUrl
				+ "/public_html/android_ads/get_all_theme_creative_ani_video.php";
	}

	/**
	 * The name is appended as given, with no URL encoding, so spaces or reserved characters pass
	 * through unchanged.
	 */
	public static String getSoundUrl(String name) {
		return AppConfig.serverUrl + "/public_html/android_ads/sound/" + name;
	}

	public static String getCreativeMusicUrl(String videoFileName, String name) {
		return AppConfig.serverUrl
				+ "/public_html/android_ads/CREATIVE_MUSIC_ANI/"
				+ videoFileName + "/" + name;
	}

	public static String getHoardingVinUrl(String name) {
		return AppConfig.serverUrl + "/public_html/android_ads/HOARDING_VIN/"
				+ name;
	}

	/**
	 * The theme serves as both folder name and file base name: theme "abc" yields
	 * .../CREATIVE_MUSIC_ANI/abc/abc.ip.
	 */
	public static String getCreativeMusicIpUrl(String theme) {
		return AppConfig.serverUrl
				+ "/public_html/android_ads/CREATIVE_MUSIC_ANI/" + theme + "/" + theme
				+ ".ip";
	}

	public static String getHoardingVinFileUrl(String fileName) {
		return AppConfig.serverUrl + "/public_html/android_ads/HOARDING_VIN/" + fileName;
	}
	
	public static String getThemeListUrl() {
		return AppConfig.serverUrl
				+ "/public_html/android_ads/get_all_theme_hoarding_vin.php";
	}
	
	public static String getBannerListUrl() {
		return AppConfig.serverUrl + "/public_html/android_ads/get_all_baner.php";
	}

	public static String getEffectVideoUrl(String fileName) {
		return AppConfig.serverUrl + "/public_html/android_ads/Effect_Video/" + fileName;
	}
	
	// local file paths
	public static String getImageTempDir() {
		return AppPaths.rootDir + "/image_temp";
	}

	public static String getImageTempFile(String fileName) {
		return AppPaths.rootDir + "/image_temp/" + fileName;
	}
	
	public static String getTempDataDir() {
		return AppPaths.rootDir + "/temp_data";
	}

	public static String getAniThemeFile(String fileName) {
		return AppPaths.rootDir + "/ani_theme/" + fileName;
	}

	public static String getBorderThemeFile(String fileName) {
		return AppPaths.rootDir + "/border_theme/" + fileName;
	}

	public static String getAniThemeDir() {
		return AppPaths.rootDir + "/ani_theme";
	}

	public static String getOutputDir() {
		return AppPaths.rootDir + "/output";
	}

	public static String getMusicBackgroundDir() {
		return AppPaths.rootDir + "/data_music_background";
	}

	public static String getOutputFile(String fileName) {
		// The timestamp is joined to the name with no separator, so "out.mp4" becomes
		// output/<timestamp>out.mp4.
		return AppPaths.rootDir + "/output/"+MediaUtils.timestamp()+fileName;
	}

	public static String getOutputTempDir() {
		return AppPaths.rootDir + "/output_temp";
	}

	public static String getOutputTempFile(String fileName) {
		return AppPaths.rootDir + "/output_temp/" + MediaUtils.timestamp() + fileName;
	}

	/**
	 * Holds a %d placeholder for a frame number; formatting it with 3 gives .../input_image/3.jpg.
	 */
	public static String getInputImagePattern() {
		return AppPaths.rootDir + "/input_image/%d.jpg";
	}

	public static String getEffectVideoDir() {
		String dir = AppPaths.rootDir + "/effect_video";
		// ensureDir runs on every call, not only the first.
		MediaUtils.ensureDir(dir);
		return dir;
	}

	public static String getEffectVideoFile(String effectVideoFileName) {
		return AppPaths.rootDir + "/effect_video/" + effectVideoFileName;
	}

	public static String getInputImageDir() {
		String dir = AppPaths.rootDir + "/input_image";
		MediaUtils.ensureDir(dir);
		return dir;
	}

	/**
	 * Directories are created first because createNewFile fails when the parent folder is missing.
	 * music, output_temp, photocollage, temp_data, output and anishowdata get no .nomedia marker.
	 */
	public static void createAppDirectories() {
		MediaUtils.ensureDir(rootDir +"/input_image");
		MediaUtils.ensureDir(rootDir +"/output_temp");
		MediaUtils.ensureDir(rootDir +"/music");
		MediaUtils.ensureDir(rootDir +"/border_theme");
		MediaUtils.ensureDir(rootDir + "/effect_video");
		MediaUtils.ensureDir(rootDir + "/photocollage");
		MediaUtils.ensureDir(rootDir + "/ani_theme");
		MediaUtils.ensureDir(rootDir + "/image_temp");
		MediaUtils.ensureDir(rootDir + "/temp_data");
		MediaUtils.ensureDir(rootDir + "/data_music_background");
		MediaUtils.ensureDir(rootDir + "/output");
		MediaUtils.ensureDir(rootDir + "/anishowdata");
		AppPaths.createNoMediaFile(rootDir + "/data_music_background",".nomedia");
		AppPaths.createNoMediaFile(rootDir + "/input_image", ".nomedia");
		AppPaths.createNoMediaFile(rootDir + "/border_theme", ".nomedia");
		AppPaths.createNoMediaFile(rootDir + "/effect_video", ".nomedia");
		AppPaths.createNoMediaFile(rootDir + "/ani_theme", ".nomedia");
		AppPaths.createNoMediaFile(rootDir + "/image_temp", ".nomedia");
	}
	// creates an empty file in the given directory
	public static void createNoMediaFile(String rootDir, String fileName) {
		try {
			File f = new File(rootDir + "/" + fileName);
			f.createNewFile();
		} catch (Exception e5) {
			Log.d("xx", "can't create new file");
		}
	}

	public static String getMusicFile(String musicFileName) {
		return AppPaths.rootDir + "/music/" + musicFileName;
	}

	public static String getMusicDir() {
		String dir = AppPaths.rootDir + "/music";
		MediaUtils.ensureDir(dir);
		return dir;
	}

	public static String getBorderThemeDir() {
		String dir = AppPaths.rootDir + "/border_theme";
		MediaUtils.ensureDir(dir);
		return dir;
	}

}

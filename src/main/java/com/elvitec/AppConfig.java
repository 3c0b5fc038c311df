/*
 * Static, mutable settings read across the app: image file extension, server base URL, ad
 * placement IDs and package name.
 */
package com.elvitec;

public class AppConfig {

	public static String imageExtension = ".jpg";
	public static String serverUrl = "http://203.0.113.10";
	public static String adPlacementId = "YOUR_BANNER_PLACEMENT_ID";
	public static String otherPlacementId = "YOUR_OTHER_PLACEMENT_ID"; 
	public static String emptyValue = "";
    public static String packageName = "com.elvitec";
    
}

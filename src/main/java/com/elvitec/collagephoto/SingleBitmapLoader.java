/*
 * Decodes a picked image into one shared static bitmap and scales it to the full frame for a
 * single-image collage. recycle frees the bitmap, and callers read the field directly.
 */
package com.elvitec.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elvitec.bitmaputil.BitmapScaler;

import java.io.IOException;
import java.io.InputStream;

public class SingleBitmapLoader 
{
	public static int screenWidth,screenHeight;
	
    public static Bitmap bitmap;
    
    public static void recycle()
    {
    	if(bitmap != null){
			 bitmap.recycle(); }
        bitmap = null;
    }


    /**
     * Only requestCode 1 decodes; with any other code the previous bitmap is kept, and with a
     * pattern of 1 or more it is scaled again.
     */
    public static void loadBitmap(Context context, int collagePattern,int requestCode, Uri uri) 
    {
    	 screenHeight = MainMagazineActivity.frameHeight;
		 screenWidth = MainMagazineActivity.frameWidth;
	     BitmapFactory.Options options = new BitmapFactory.Options();
    	
		try {
    		
			InputStream input = null;
			input = context.getContentResolver().openInputStream(uri);
			if(requestCode == 1){
			    	
              bitmap = BitmapFactory.decodeStream(input, null, options); }
			input.close(); // the content resolver's stream is ours to close
		}
		catch (IOException e) {
					e.printStackTrace();
		}
    	if(bitmap==null && requestCode==1) 	
    	{
    		return;
    	}
    	
    	 
        if(collagePattern >= 1)
        {
       	     // The target is the whole frame, e.g. 1080x1920.
       	     bitmap = BitmapScaler.scaleBitmap(bitmap, screenWidth, screenHeight);
       	    
        }
 
     }
	
}

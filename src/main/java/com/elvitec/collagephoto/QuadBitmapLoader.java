/*
 * Decodes a picked image into one of four shared static slots, selected by request code 1 to 4,
 * and scales it to a quarter of the frame for a four-image collage. The frame size is read again
 * from MainMagazineActivity on each load. recycleAll frees all four slots, and callers read the
 * bitmaps directly from the static fields.
 */
package com.elvitec.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elvitec.bitmaputil.BitmapScaler;

import java.io.IOException;
import java.io.InputStream;

public class QuadBitmapLoader 
{
	public static int screenWidth,screenHeight;
	
    public static Bitmap bitmap1,bitmap2,bitmap3,bitmap4;
    
    /**
     * Each slot is recycled and then nulled on its own, so a partly filled set is handled.
     */
    public static void recycleAll()
    {
    	 if(bitmap1 != null){
    		 bitmap1.recycle(); }
         bitmap1 = null;
         
         if(bitmap2 != null){
    		 bitmap2.recycle(); }
         bitmap2 = null;
         
         if(bitmap3 != null){
    		 bitmap3.recycle(); }
         bitmap3 = null;
         
         if(bitmap4 != null){
    		 bitmap4.recycle(); }
         bitmap4 = null;
    }
    
    public static void loadBitmap(Context context, int collageID,int requestCode, Uri uri) 
    {
    	 screenHeight = MainMagazineActivity.frameHeight;
		 screenWidth = MainMagazineActivity.frameWidth;
	     BitmapFactory.Options options = new BitmapFactory.Options();
    	
		try {
    		
			InputStream input = null;
			// Only the slot matching requestCode is assigned; any other code just opens and closes
			// the stream.
			input = context.getContentResolver().openInputStream(uri);
			if(requestCode == 1){
			    	
              bitmap1 = BitmapFactory.decodeStream(input, null, options); }
			if(requestCode == 2){
			    	
			  bitmap2 = BitmapFactory.decodeStream(input, null, options); }
			if(requestCode == 3){
			    	
			  bitmap3 = BitmapFactory.decodeStream(input, null, options); }
			if(requestCode == 4){
			    	
			  bitmap4 = BitmapFactory.decodeStream(input, null, options); }
			input.close(); // the content resolver's stream is ours to close
		}
		catch (IOException e) {
					e.printStackTrace();
		}
    	// Returns when the decode for the requested slot gave null, leaving that slot null and
    	// unscaled.
    	if((bitmap1==null && requestCode==1) || 
    		(bitmap2==null && requestCode==2) ||
    		(bitmap3==null && requestCode==3) ||
    		(bitmap4==null && requestCode==4)  )
    		   return;
    	 
    	// Only collage IDs 1 to 5 are scaled; other IDs keep the image at its decoded size. Each
    	// target is half the width by half the height, e.g. 540x960 for a 1080x1920 frame.
    	if(collageID >= 1 && collageID <=5)
    	{
       	        if(requestCode==1){
       	        
       	            bitmap1 = BitmapScaler.scaleBitmap(bitmap1, screenWidth/2, screenHeight/2); }
       	        if(requestCode==2){
       	        
       	        	bitmap2 = BitmapScaler.scaleBitmap(bitmap2, screenWidth/2, screenHeight/2); }
       	        if(requestCode==3){
       	        
       	        	bitmap3 = BitmapScaler.scaleBitmap(bitmap3, screenWidth/2, screenHeight/2); }
       	        if(requestCode==4){
       	        
       	        	bitmap4 = BitmapScaler.scaleBitmap(bitmap4, screenWidth/2, screenHeight/2); }
       	        
       }
	
     }
}

package com.elvitec.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one bitmap that one finger drags and two fingers scale and rotate. A tap without movement
 * opens an image picker.
 */
public class TransformImageView extends View implements View.OnTouchListener {

	private Bitmap bitmap;
	
	private Uri stream;
	private Matrix matrix = new Matrix();
	/**
	 * Two slots, so only pointer ids 0 and 1 move the image.
	 */
	private PointerTracker pointers = new PointerTracker(2);

	private Vec2 translation = new Vec2();
	private float scale = 1.0f;
	private float rotation = 0.0f;
	private boolean initialized = false;

	// Bitmap size is kept separately since the bitmap may get recycled
	private int bmpWidth = 0;  
	private int bmpHeight = 0;

	private Vec2 touchStartPos0 = null;
	private Vec2 touchStartPos1 = null;
	private Vec2 touchLastPos0 = null;
	private Vec2 touchLastPos1 = null;
	
	public boolean moved=false;

	Activity activity;

	public TransformImageView(Activity a, Bitmap bmp) {
		super(a);
		activity=a;
		bitmap = bmp;
		bmpWidth = bmp.getWidth();
		bmpHeight = bmp.getHeight();
		this.setOnTouchListener(this);
		
		paint = new Paint();
	}

	 Paint paint;
	
	public void setStreamBitmap(Uri stream){
		this.stream = stream;
	}
	public Uri getStream(){
		return stream;
	}
	public Bitmap getBitmap(){
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The view size is only known once drawing starts, so the initial
		// position is set on the first draw.
		if (initialized == false) {
			int w = getWidth();
			int h = getHeight();
			// The start position is the view center shifted by 48 px on each axis. For example, a
			// 400x600 view gives (248, 348).
			translation.set( (w/2 + 48), (h/2 + 48));
			initialized = true;
		}
		
		// Ensure matrix is reset for the update
		matrix.reset();

		// Scale and rotate relative to the origin, then position relative to the
		// screen it is drawn to	
		matrix.postTranslate(-bmpWidth/2.0f, -bmpHeight/2.0f);
		// Centering first makes rotation and scale pivot on the bitmap's center. For example, a
		// 200x100 bitmap turns around (100, 50).
		matrix.postRotate( toDegrees(rotation) );
		matrix.postScale(scale, scale);
		matrix.postTranslate(translation.getX(), translation.getY());
		
		if(!bitmap.isRecycled())
		   canvas.drawBitmap(bitmap, matrix, paint);
	}

	
	private static float toDegrees(float radians) {
		// Matrix.postRotate takes degrees, so π/2 becomes 90.
		return (float)((double) radians*180/Math.PI);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
    	 // These fields only hold values for the current event.
    	 touchStartPos0 = null;
         touchStartPos1 = null;
         touchLastPos0 = null;
         touchLastPos1 = null;
		 try{
			
			// one tracker handles both single and multi touch events
			pointers.updatePointers(event);
            if(event.getAction()==MotionEvent.ACTION_MOVE)
            {	moved=true;
            }
            if(event.getAction()==MotionEvent.ACTION_DOWN){
            	moved=false;
            }
            // DOWN resets moved, so an UP with no move in between counts as a tap. The picker
            // result returns to the activity with request code 290.
            if(event.getAction()==MotionEvent.ACTION_UP && !moved){
				Intent pickIntent = new Intent(Intent.ACTION_PICK);
            	pickIntent.setType("image/*");
            	activity.startActivityForResult(pickIntent, 290);
            }

			if (pointers.countActivePointers() == 1) {
				// one finger: move the image by the pointer's delta
				touchStartPos0 = pointers.getStart(0);
				touchLastPos0 = pointers.getLast(0);
				translation.add( pointers.getDelta(0) );
			} 
			else if (pointers.countActivePointers() == 2) {
				// two fingers: scale by the change in distance between them and
				// rotate by the change in angle of the vector between them
				touchStartPos0 = pointers.getStart(0);
				touchLastPos0 = pointers.getLast(0);
				
				touchStartPos1 = pointers.getStart(1);
				touchLastPos1 = pointers.getLast(1);

				Vec2 currentVector = pointers.getVector(0, 1);
				Vec2 lastVector = pointers.getLastVector(0, 1);
				
				float currentLength = currentVector.length();
				float lastLength = lastVector.length();
				
				// A zero last length would divide by zero, so scaling is skipped.
				if (lastLength != 0) {
					// For example, fingers moving from 100 to 150 px apart multiply scale by 1.5.
					scale *= (currentLength / lastLength);
				}

				// A pinch counts as movement, so lifting the fingers does not open the picker.
				moved=true;
				rotation -= Vec2.angleBetween(currentVector, lastVector);
			}
			invalidate();


		}
		catch(Throwable t){

		}
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}
}

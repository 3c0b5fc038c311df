package com.elvitec.collagephoto;

import android.view.MotionEvent;

/**
 * Tracks touches in slots indexed by pointer id. Only ids below maxPointers get a slot. Each slot
 * holds the current start point and the previous one.
 */
public class PointerTracker {
	private final Vec2[] startPoints;  // null if no pointer at that index
	private final Vec2[] lastPoints;   // previous event location, null if no pointer at that index
	private final int maxPointers;
	
	// Initializes a new PointerTracker with room for maxPointers. Pointers beyond that
	// count are not tracked.
	public PointerTracker(int maxPointers) {
		this.maxPointers = maxPointers;
		startPoints = new Vec2[maxPointers];
		lastPoints = new Vec2[maxPointers];
	}
	
	/**
	 * index must lie in 0 to maxPointers-1, otherwise the array access throws.
	 */
	public boolean hasPointer(int index) {
		return startPoints[index] != null;
	}
	
	//returns the number of pointers currently active
	public int countActivePointers() {
		int retval = 0;
		for (Vec2 p : startPoints) {
			if (p != null) {
				retval++;
			}
		}
		return retval;
	}
	
	// returns (startPoint - lastPoint) if hasPointer(index), or the 0 vector if no pointer
	// at that index 
	public Vec2 getDelta(int index) {
		if (hasPointer(index)) {
			// Before the first move only the start is known, so the delta comes out as zero.
			Vec2 last = (lastPoints[index] != null) ? lastPoints[index] : startPoints[index];
			return Vec2.subtract(startPoints[index], last);
		}
		return new Vec2(); 
	}	
	
	// Returns the vec2 that is p2 - p1
	private static Vec2 difference(Vec2 p1, Vec2 p2) {
		if (p1 == null || p2 == null) {
			throw new RuntimeException("can't do this on nulls");
		}
		return Vec2.subtract(p2, p1);
	}
	
	// returns the start position of the given index if hasPointer(index), else returns the 0 vector
	public Vec2 getStart(int index) {
		return (startPoints[index] != null) ? startPoints[index] : new Vec2();
	}
	
	// returns the prev. recorded position of the given index if present, else returns the 0 vector
	public Vec2 getLast(int index) {
		return (lastPoints[index] != null) ? lastPoints[index] : new Vec2();
	}
	
	// returns startPoints[i2] - startPoints[i1]
	public Vec2 getVector(int i1, int i2) {
		// Throws unless both slots hold a pointer. Callers check countActivePointers first.
		return difference(startPoints[i1], startPoints[i2]);
	}
	
	// returns lastPoints[i2] - lastPoints[i1], or the start vector when either last point is missing
	public Vec2 getLastVector(int i1, int i2) {
		if (lastPoints[i1] == null || lastPoints[i2] == null) {
			return difference(startPoints[i1], startPoints[i2]);
		}
		return difference(lastPoints[i1], lastPoints[i2]);
	}
	
	// touchEvent should be the MotionEvent a View receives. This method will handle
	// updating this tracker for single or multi-touch events.
	public void updatePointers(MotionEvent touchEvent) {
		// Masking removes the pointer-index bits, so a POINTER_UP for any finger matches.
		int actionType = touchEvent.getAction() & MotionEvent.ACTION_MASK;
		if (actionType == MotionEvent.ACTION_POINTER_UP || actionType == MotionEvent.ACTION_UP ) {
			int index = touchEvent.getPointerId(touchEvent.getActionIndex()); // the slots are kept by pointer id
			if (index < maxPointers) {
				startPoints[index] = null;
				lastPoints[index] = null;
			}
			return;
		}
		else {
			// loop over possible pointers
			for(int i=0; i<maxPointers; i++) {
				// if available then update, else set to null
				if (i < touchEvent.getPointerCount() && touchEvent.getPointerId(i) < maxPointers) {
					int index = touchEvent.getPointerId(i);
					Vec2 currentPos = new Vec2( touchEvent.getX(i), touchEvent.getY(i) );
					if (startPoints[index] == null) {
						// initialize values for this finger; last reading stays null here
						startPoints[index] = currentPos;
					}
					else {
						if (lastPoints[index] != null) {
							// last takes the old start before start moves, so getDelta gives this
							// event's step.
							lastPoints[index].set(startPoints[index]);
						}
						else {
							lastPoints[index] = new Vec2(currentPos);
						}
						
						// the start point only follows the finger while it stays within eps of it
						final float eps = 64;
						Vec2 divergence = Vec2.subtract(startPoints[index], currentPos);
						// A jump of 64 px or more in one event is dropped. For example, a 100 px
						// jump leaves start in place, last equals start, and the delta is zero.
						if (divergence.length() < eps) {
							startPoints[index].set(currentPos);
						}
					}
				}
				else if (touchEvent.findPointerIndex(i) == -1) { // slot i is pointer id i: clear it only when that finger is gone
					startPoints[i] = null;
					lastPoints[i] = null;
				}
			}
		}
	}
}

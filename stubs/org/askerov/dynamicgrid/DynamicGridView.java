// Stand-in for the drag-to-reorder grid: startEditMode(position) starts dragging that cell, dragging
// over another cell moves the item there in the adapter's list, stopEditMode() stops.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    private boolean editing;
    private int dragPosition;

    public DynamicGridView(Context context) {
        super(context);
    }

    public void startEditMode(int position) {
        editing = true;
        dragPosition = position;
    }

    public boolean isEditMode() {
        return editing;
    }

    public void stopEditMode() {
        editing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editing) return super.onTouchEvent(event);
        int target = pointToPosition((int) event.getX(), (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_MOVE && target != INVALID_POSITION && target != dragPosition) {
            ((BaseDynamicGridAdapter) getAdapter()).move(dragPosition, target);
            dragPosition = target;
        }
        return true;
    }
}

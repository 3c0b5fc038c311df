// Stand-in for the drag-to-reorder grid (obfuscated names): a(position) starts dragging that cell,
// dragging over another cell moves the item there in the adapter's list, a() stops, b() tells edit mode.
package org.a.a;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

public class e extends GridView {

    private boolean editing;
    private int dragPosition;

    public e(Context context) {
        super(context);
    }

    public void a(int position) {
        editing = true;
        dragPosition = position;
    }

    public boolean b() {
        return editing;
    }

    public void a() {
        editing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editing) return super.onTouchEvent(event);
        int target = pointToPosition((int) event.getX(), (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_MOVE && target != INVALID_POSITION && target != dragPosition) {
            ((b) getAdapter()).move(dragPosition, target);
            dragPosition = target;
        }
        return true;
    }
}

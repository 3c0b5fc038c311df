// Stand-in for the design library's Snackbar: a bar with a text and one action
// at the bottom of the screen that holds the given view.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;

    private final View view;
    private final LinearLayout bar;

    private Snackbar(View view, String text) {
        this.view = view;
        bar = new LinearLayout(view.getContext());
        bar.setBackgroundColor(Color.parseColor("#323232"));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(view.getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        bar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The duration is ignored, so the bar stays until its action is tapped, unlike the design
     * library's Snackbar, which hides itself after a short or long duration.
     */
    public static Snackbar make(View view, String text, int duration) {
        return new Snackbar(view, text);
    }

    public Snackbar setAction(String action, final View.OnClickListener listener) {
        Button button = new Button(view.getContext());
        button.setText(action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) bar.getParent()).removeView(bar);
                listener.onClick(v);
            }
        });
        bar.addView(button);
        return this;
    }

    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        ((ViewGroup) view.getRootView().findViewById(android.R.id.content)).addView(bar, params);
    }
}

/*
 * Builds a screen-wide square frame: a PathClipView window placed by IconLayoutFactory for the
 * chosen frame id, a TransformImageView inside that window, and the frame picture drawn over both.
 * Until a photo comes back through onActivityResult, a blank bitmap the window's size fills the
 * photo view; SingleBitmapLoader loads the picked image and setPhoto swaps it in. Save captures
 * the whole frame layout as a JPEG under photocollage and passes its path to SaveActivity.
 */
package com.elvitec.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.AppPaths;
import com.elvitec.IconLayoutFactory;
import com.elvitec.PlacedView;
import com.elvitec.bitmaputil.MediaUtils;

// the frame editor: a photo window under the frame picture; tap it to pick a photo, move, zoom and
// turn the photo with one or two fingers, and save the framed picture
public class MainMagazineActivity extends Activity {

    /**
     * Static, so other classes can read the frame size; onCreate sets both to the screen width.
     */
    public static int frameWidth, frameHeight;

    FrameLayout frameLayout;
    PathClipView window;
    TransformImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#282828"));
        setContentView(rootLayout);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        frameWidth = frameHeight = screenWidth;
        // Defaults to 1, and picks both the window layout and the border file bother<id>.png.
        int frameId = getIntent().getIntExtra("current_index_frame", 1);

        frameLayout = MediaUtils.createCenteredFrameLayout(this, 0, 0, frameWidth, frameHeight);
        frameLayout.setBackgroundColor(Color.WHITE);
        rootLayout.addView(frameLayout);

        PlacedView placed = IconLayoutFactory.buildIconLayout(this, frameId, frameWidth, 1);
        // Takes the first shape RectangleLayouts gives for one piece, sized to the window, with
        // light grey behind it.
        window = new PathClipView(this, RectangleLayouts.rectangleCorners(1, placed.params.width, placed.params.height).get(0), Color.LTGRAY);
        window.setLayoutParams(placed.params);
        frameLayout.addView(window);
        // Math.max keeps the blank bitmap at least 1 by 1, since createBitmap rejects a zero size.
        setPhoto(Bitmap.createBitmap(Math.max(1, placed.params.width), Math.max(1, placed.params.height), Bitmap.Config.ARGB_8888));

        ImageView frameImage = MediaUtils.createImageView(this, 0, 0, frameWidth, frameHeight);
        frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added after the window, so it draws over the photo, stretched to the square by FIT_XY;
        // if the file can't be decoded, the image stays empty.
        frameImage.setImageBitmap(BitmapFactory.decodeFile(AppPaths.getBorderThemeFile("bother" + frameId + ".png")));
        frameLayout.addView(frameImage);

        TextView saveText = MediaUtils.place(new TextView(this), Gravity.TOP | Gravity.RIGHT, screenWidth / 20, screenHeight / 40, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        saveText.setText("Save");
        saveText.setTextColor(Color.WHITE);
        saveText.setTextSize(20);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Sits on the root layout outside frameLayout, so the saved capture leaves it out.
        rootLayout.addView(saveText);
    }

    void setPhoto(Bitmap bitmap) {
        // Clearing first keeps exactly one photo view in the window; the new view is a fresh
        // object, so no position from the old one carries over.
        window.removeAllViews();
        photoView = new TransformImageView(this, bitmap);
        window.addView(photoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    void save() {
        // The capture holds the window, the photo and the frame picture as currently drawn; the
        // timestamp names the file.
        String path = MediaUtils.saveBitmap(MediaUtils.captureView(frameLayout), AppPaths.rootDir + "/photocollage", MediaUtils.timestamp() + ".jpg");
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("linksave", path);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 290 with an OK result and data is handled.
        if (requestCode == 290 && resultCode == RESULT_OK && data != null) {
            SingleBitmapLoader.loadBitmap(this, 1, 1, data.getData());
            // The result is read from the loader's static bitmap right after the call; when it is
            // null, the current photo stays.
            if (SingleBitmapLoader.bitmap != null) setPhoto(SingleBitmapLoader.bitmap);
        }
    }
}

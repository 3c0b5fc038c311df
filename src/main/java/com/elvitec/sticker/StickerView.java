package com.elvitec.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

// the photo being edited, fitted into its layer; the editor turns and flips this view
public class StickerView extends ImageView {

    public StickerView(Context context, Bitmap bitmap, View saveButton) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(bitmap);
    }
}

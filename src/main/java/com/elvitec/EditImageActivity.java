/*
 * An Android screen that opens one image file for editing. It decodes the file, shows it as a
 * draggable sticker over a square canvas, and lets the user rotate, flip, refit, recolour, blur or
 * texture the backdrop before saving. onCreate builds the views in a fixed order: canvas layers,
 * top bar, tool panel, then the bottom menu with its three option panels. The image load has to
 * succeed before the bottom menu exists, because the blur button derives its small blur source
 * from the loaded bitmap. Saving captures the whole canvas layer into a JPEG on a background task,
 * then returns the new and old paths to the caller and closes.
 */
package com.elvitec;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elvitec.bitmaputil.BitmapScaler;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.collagephoto.BitmapUtil;
import com.elvitec.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Activity-wide state is held in fields that the click listeners read and replace. Several bitmaps
 * are owned here and recycled either on replacement or in onDestroy.
 */
public class EditImageActivity extends Activity {
    public FrameLayout topBar;

    /**
     * Root container from the layout resource. Every bar, panel and the canvas is added to it.
     */
    public FrameLayout rootLayout;
    public FrameLayout toolMenu;
    /**
     * Square canvas, screenWidth on each side, that stacks the image, bokeh and overlay layers.
     * The save button captures exactly this view.
     */
    public FrameLayout canvasLayer;
    /**
     * Bottom canvas layer. Its own background takes the solid colour or texture, child 0 is the
     * blurred preview when one is shown, and the sticker sits above that.
     */
    public FrameLayout imageLayer;

    /**
     * Added after imageLayer, so it draws on top of the sticker. It carries the semi-transparent
     * bokeh texture.
     */
    public FrameLayout backgroundLayer;

    public FrameLayout overlayLayer;


    /**
     * Decoded input, cropped or scaled to at most 1080 px by loadImage. It feeds the sticker and
     * the small blur source.
     */
    public Bitmap originalBitmap;
    /**
     * Small copy of originalBitmap built once in addBlurButton. It is the input for every blur, so
     * blurring stays cheap.
     */
    public Bitmap scaledBitmap;
    /**
     * Bokeh texture shown on backgroundLayer. It is recycled before each new pick.
     */
    public Bitmap bokehBitmap;
    public Bitmap spareBitmap;
    /**
     * Texture shown as imageLayer's background. It is recycled before each new pick.
     */
    public Bitmap backgroundBitmap;
    /**
     * Blurred, upscaled backdrop shown on previewImage. Colour and blur clicks recycle it before
     * replacing it.
     */
    public Bitmap blurredBitmap;

    String imagePath;

    ImageView backButton;
    ImageView saveButton;


    /**
     * Set to true once a save writes a file. It is static, so its value outlives this activity
     * instance.
     */
    static boolean saveCompleted;

    static LinearLayout bokehRow;
    static LinearLayout backgroundRow;


    FrameLayout toolPanel;
    FrameLayout colorPanel;
    FrameLayout backgroundPanel;
    FrameLayout bokehPanel;

    LinearLayout colorRow;

    /**
     * Captured once in onCreate. Almost every size and offset on this screen is a fraction of
     * screenWidth or screenHeight.
     */
    public static int screenWidth;

    public static int screenHeight;

    /**
     * Full-canvas view holding the blurred backdrop as its background. It is created in
     * addBlurButton and inserted at index 0 of imageLayer so it stays under the sticker.
     */
    ImageView previewImage;

    ArrayList<FrameLayout> itemViews = new ArrayList<>();
    final String indexKey = "index_name";


    /**
     * Step of the blur cycle, from 0 to 4. onCreate starts it at 2 because it already applied the
     * radius-10 blur that step 2 corresponds to.
     */
    int blurLevel = 0;


    ArrayList<StickerView> stickerViews = new ArrayList<>();
    ArrayList<FrameLayout> itemLayouts = new ArrayList<>();
    /**
     * Sticker currently on the canvas. loadImage replaces it with a new view, so any rotation or
     * flip applied to the old one is dropped.
     */
    StickerView editView;
    int selectedIndex = 0;
    float zoomScale = 1.0f;
    int sizeConstant = 147 * 2 - 3;
    int flagCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen flags go on the window before the content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Android requires window features to be requested before setContentView. Calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_edit_image);
        // Screen size is read before any view is built, because every builder below sizes itself
        // from these two statics.
        Display disp = getWindowManager().getDefaultDisplay();
        screenWidth = disp.getWidth();
        screenHeight = disp.getHeight();

        rootLayout = findViewById(R.id.layout_root);
        Intent intent = getIntent();
        // The "link" extra is the path of the image file to edit. loadImage, saveBitmap and the
        // result intent all rely on it.
        imagePath = intent.getStringExtra("link");

        this.bokehBitmap = null;
        this.spareBitmap = null;
        this.backgroundBitmap = null;
        this.blurredBitmap = null;


        // Layer creation must come first, since loadImage adds the sticker to imageLayer and the
        // top bar's save action captures canvasLayer.
        createLayers();



        createTopBar();



        createToolPanel();

        // Flag 1 loads the image cropped. On a failed decode loadImage has already shown a toast
        // and called finish, and the activity closes here.
        if (loadImage(1)) {
            // This has to follow a successful load: the background panel it builds reads
            // originalBitmap to make scaledBitmap and creates previewImage, and both are used just
            // below.
            createToolMenu();

            // Caps the backdrop at 1080 px, the same limit loadImage applies to the image.
            int blurSize = screenWidth;
            if (blurSize > 1080) blurSize = 1080;

            try {
                // Blurs the small copy with radius 10, then enlarges the result to the canvas
                // size. Blurring the small version keeps the work low.
                blurredBitmap = BitmapScaler.blurBitmap(scaledBitmap, 10);
                if (blurredBitmap == null) finish();

                blurredBitmap = BitmapScaler.scaleBitmap(blurredBitmap, blurSize, blurSize);
                if (blurredBitmap == null) finish();

                BitmapDrawable blurDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                // Puts the blurred backdrop under the sticker at child index 0 and records level 2
                // to match, so the blur button's next press moves on to level 3.
                previewImage.setBackground(blurDrawable);
                imageLayer.addView(previewImage, 0);
                blurLevel = 2;
            } catch (Exception ignored) { }
        }
        else finish();
    }

    /**
     * Builds the top bar, which has a back button and a save button. Its height is 0.08 of the
     * screen, and the canvas is offset by the same amount to sit below it.
     */
    public void createTopBar() {
        // If the offset is measured from the centre, -H/2 + 0.04H puts the bar's centre 0.04H
        // below the top edge, so the 0.08H-tall bar starts at the top edge.
        topBar = MediaUtils.createCenteredFrameLayout(EditImageActivity.this, 0, -screenHeight / 2 + (int)(screenHeight * 0.04), screenWidth, (int)(screenHeight * 0.08));
        topBar.setBackgroundColor(Color. parseColor("#efefef"));
        rootLayout.addView(topBar);


        backButton = new ImageView(this);
        backButton.setTag(1);
        backButton.setBackgroundResource(R.drawable.back_change);
        MediaUtils.setLabel(backButton, "Back");
        FrameLayout.LayoutParams backButtonParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        backButtonParams.gravity = Gravity.CENTER_VERTICAL ;
        backButtonParams.leftMargin =  screenWidth/40;
        backButton.setLayoutParams(backButtonParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        topBar.addView(backButton);

        saveButton = new ImageView(this);
        saveButton.setBackgroundResource(R.drawable.save_change);
        MediaUtils.setLabel(saveButton, "Save");
        FrameLayout.LayoutParams savebuttonParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.16), (int)(screenHeight*0.08));
        savebuttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        saveButton.setLayoutParams(savebuttonParams);
        saveButton.setTag(1);
        // The save action is a touch listener, not a click listener. It acts only on ACTION_UP,
        // and returning true consumes the whole gesture.
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Renders the full canvas (backdrop, sticker and bokeh layer) into one bitmap.
                    // SaveImageTask then owns it and recycles it after writing.
                    Bitmap bitmap = MediaUtils.captureView(canvasLayer);
                    SaveImageTask saveImageTask = new SaveImageTask(bitmap, false);
                    saveImageTask.execute();
                }

                return true;
            }
        });


        // Coloured block the same size as the save button. It is added before the button so the
        // button's image draws over it.
        FrameLayout grayBottom = BitmapUtil.createFrameLayout(this, 0, 0, (int)(screenHeight * 0.16), (int)(screenHeight * 0.08));
        grayBottom.setBackgroundColor(Color. parseColor("#069bad"));
        topBar.addView(grayBottom);
        topBar.addView(saveButton);
    }


    /**
     * Builds the tool panel of rotate, flip, Fit and Fill buttons. It starts visible, and the
     * other option panels are placed at the same spot so that only one shows at a time.
     */
    public void createToolPanel() {
        // The offset screenWidth + 0.08H equals the canvas bottom edge computed in createLayers,
        // so the panel begins right under the canvas.
        toolPanel = MediaUtils.createTopFrameLayout(EditImageActivity.this, 0, screenWidth + (int)(screenHeight * 0.08), screenWidth, (int)(screenHeight * 0.15));
        toolPanel.setBackgroundColor(Color. parseColor("#b0b0b0"));
        rootLayout.addView(toolPanel);

        ImageView rotateLeft = new ImageView(this);
        rotateLeft.setBackgroundResource(R.drawable.icon_left);
        MediaUtils.setLabel(rotateLeft, "Turn L");
        FrameLayout.LayoutParams leftLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        leftLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        leftLayoutParams.leftMargin = (int)(screenWidth * 0.1);
        rotateLeft.setLayoutParams(leftLayoutParams);
        toolPanel.addView(rotateLeft);
        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation is applied to the sticker view itself, in 90 degree steps added to its
                // current angle. Four presses bring it back to the start.
                editView.setRotation(editView.getRotation() - 90);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView rotateRight = new ImageView(this);
        rotateRight.setBackgroundResource(R.drawable.icon_right);
        MediaUtils.setLabel(rotateRight, "Turn R");
        FrameLayout.LayoutParams rightLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        rightLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        rightLayoutParams.leftMargin = (int)(screenWidth * 0.25);
        rotateRight.setLayoutParams(rightLayoutParams);
        toolPanel.addView(rotateRight);
        rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.setRotation(editView.getRotation() + 90);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView flipHorizontal = new ImageView(this);
        flipHorizontal.setBackgroundResource(R.drawable.icon_hor);
        MediaUtils.setLabel(flipHorizontal, "Flip H");
        FrameLayout.LayoutParams horizontalLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        horizontalLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        horizontalLayoutParams.leftMargin = (int)(screenWidth * 0.4);
        flipHorizontal.setLayoutParams(horizontalLayoutParams);
        toolPanel.addView(flipHorizontal);
        flipHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Negating scaleX mirrors the view while keeping any size it had. A second press
                // restores it.
                editView.setScaleX(editView.getScaleX() * (-1));
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView flipVertical = new ImageView(this);
        flipVertical.setBackgroundResource(R.drawable.icon_ver);
        MediaUtils.setLabel(flipVertical, "Flip V");
        FrameLayout.LayoutParams verticalLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        verticalLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        verticalLayoutParams.leftMargin = (int)(screenWidth * 0.55);
        flipVertical.setLayoutParams(verticalLayoutParams);
        toolPanel.addView(flipVertical);
        flipVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editView.setScaleY(editView.getScaleY() * (-1));
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView inside = new ImageView(this);
        inside.setBackgroundResource(R.drawable.icon_inside);
        MediaUtils.setLabel(inside, "Fit");
        FrameLayout.LayoutParams insideLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        insideLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        insideLayoutParams.leftMargin = (int)(screenWidth * 0.7);
        inside.setLayoutParams(insideLayoutParams);
        toolPanel.addView(inside);
        // Throws away the current sticker and decodes the file again with flag 1 (crop). A fresh
        // StickerView is created, so rotation, flip and position reset.
        inside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old sticker must be removed first, because loadImage adds its new view
                // without removing anything.
                imageLayer.removeView(editView);
                loadImage(1);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView fill = new ImageView(this);
        fill.setBackgroundResource(R.drawable.icon_fill);
        MediaUtils.setLabel(fill, "Fill");
        FrameLayout.LayoutParams fillLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.05), (int)(screenHeight*0.05));
        fillLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        fillLayoutParams.leftMargin = (int)(screenWidth * 0.85);
        fill.setLayoutParams(fillLayoutParams);
        // Same as the Fit button but with flag 2, so loadImage scales the decoded image instead of
        // cropping it.
        fill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayer.removeView(editView);
                loadImage(2);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
        toolPanel.addView(fill);

    }


    /**
     * Builds the bottom menu of four icons that toggle the tool, colour, background and bokeh
     * panels. It then builds those three option panels.
     */
    public void createToolMenu() {
        // The offset screenWidth + 0.23H is the tool panel's offset plus its own 0.15H height, so
        // the menu sits under the panel area.
        toolMenu = MediaUtils.createTopFrameLayout(EditImageActivity.this, 0, screenWidth + (int)(screenHeight * 0.23), screenWidth, (int)(screenHeight * 0.15));
        rootLayout.addView(toolMenu);

        ImageView tool = new ImageView(this);
        tool.setBackgroundResource(R.drawable.icon_tool);
        MediaUtils.setLabel(tool, "Tools");
        FrameLayout.LayoutParams toolLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.1), (int)(screenHeight*0.1));
        toolLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        toolLayoutParams.leftMargin = (int)(screenWidth * 0.03);
        tool.setLayoutParams(toolLayoutParams);
        toolMenu.addView(tool);

        ImageView color = new ImageView(this);
        color.setBackgroundResource(R.drawable.icon_color);
        MediaUtils.setLabel(color, "Color");
        FrameLayout.LayoutParams colorLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.1), (int)(screenHeight*0.1));
        colorLayoutParams.gravity = Gravity.CENTER;
        // Both middle icons are centred, then pushed 0.12 of the screen width to the left or to
        // the right so they sit on either side of the middle.
        colorLayoutParams.leftMargin = - (int)(screenWidth * 0.12);
        color.setLayoutParams(colorLayoutParams);

        ImageView background = new ImageView(this);
        background.setBackgroundResource(R.drawable.icon_background);
        MediaUtils.setLabel(background, "Background");
        FrameLayout.LayoutParams backgroundLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.1), (int)(screenHeight*0.1));
        backgroundLayoutParams.gravity = Gravity.CENTER;
        backgroundLayoutParams.leftMargin = (int)(screenWidth * 0.12);
        background.setLayoutParams(backgroundLayoutParams);

        toolMenu.addView(color);
        toolMenu.addView(background);


        ImageView bokeh = new ImageView(this);
        bokeh.setBackgroundResource(R.drawable.icon_fliter);
        MediaUtils.setLabel(bokeh, "Bokeh");
        FrameLayout.LayoutParams bokehLayoutParams  = new FrameLayout.LayoutParams((int)(screenHeight*0.1), (int)(screenHeight*0.1));
        bokehLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        bokehLayoutParams.rightMargin = (int)(screenWidth * 0.03);
        bokeh.setLayoutParams(bokehLayoutParams);

        // Fully transparent frame placed under the filter icon
        {
            FrameLayout highlight = MediaUtils.createCenteredFrameLayout(EditImageActivity.this,(int)(screenWidth * 0.19), 0, (int)(screenHeight * 0.07), (int)(screenHeight * 0.07));
            highlight.setBackgroundColor(Color.parseColor("#1fb360"));
            highlight.setAlpha(0);
            toolMenu.addView(highlight);
        }

        toolMenu.addView(bokeh);

        // Each menu icon toggles its own panel. When opening a panel it hides the other three,
        // because all four panels share one screen position.
        tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolPanel.getVisibility() == View.VISIBLE) {
                    toolPanel.setVisibility(View.INVISIBLE);
                }
                else{
                    toolPanel.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.INVISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    bokehPanel.setVisibility(View.INVISIBLE);
                }
            }

        });

        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.setVisibility(View.INVISIBLE);
                }
                else {
                    colorPanel.setVisibility(View.VISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    toolPanel.setVisibility(View.INVISIBLE);
                    bokehPanel.setVisibility(View.INVISIBLE);
                }

            }
        });

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.setVisibility(View.INVISIBLE);
                }
                else{
                    backgroundPanel.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.INVISIBLE);
                    bokehPanel.setVisibility(View.INVISIBLE);
                    toolPanel.setVisibility(View.INVISIBLE);
                    bokehPanel.setVisibility(View.INVISIBLE);
                }
            }
        });
        bokeh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bokehPanel.getVisibility() == View.VISIBLE) bokehPanel.setVisibility(View.INVISIBLE);
                else {
                    bokehPanel.setVisibility(View.VISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    toolPanel.setVisibility(View.INVISIBLE);
                    colorPanel.setVisibility(View.INVISIBLE);

                }
            }
        });


        // All three panels are created hidden. Only the tool panel starts visible.
        createColorPanel();
        createBackgroundPanel();
        createBokehPanel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootLayout.removeAllViews();
        releaseView(rootLayout);
        recycleBitmap(originalBitmap);
        recycleBitmap(scaledBitmap);
        recycleBitmap(backgroundBitmap);
        recycleBitmap(bokehBitmap);
        recycleBitmap(blurredBitmap);
        recycleBitmap(spareBitmap);

        ImageLoaderHolder.getImageLoader(this).release();
    }


    /**
     * Recycles a bitmap at most once. Null and already-recycled bitmaps are skipped, and any
     * exception from recycle is swallowed.
     */
    public void recycleBitmap(Bitmap bmp)
    {
        try {
            if(bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Walks a view tree, detaching background drawable callbacks and image drawables so the
     * drawables no longer refer back to the views.
     */
    protected void releaseView(View view) {
        if (view == null) return;

        if(view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }

        // AdapterView children come from an adapter, and AdapterView does not support
        // removeAllViews, so adapter-backed groups are neither walked nor cleared.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseView(((ViewGroup) view).getChildAt(i));
            }

            if (!(view instanceof AbsSpinner)
                    && !(view instanceof AbsListView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }


    /**
     * Builds the square canvas and its three stacked layers, all screenWidth on each side.
     * Children of a FrameLayout draw in the order added: imageLayer first, then backgroundLayer,
     * then overlayLayer.
     */
    public void createLayers() {
        canvasLayer = MediaUtils.createCenteredFrameLayout(EditImageActivity.this, 0, 0, screenWidth, screenWidth);
        rootLayout.addView(canvasLayer);

        imageLayer  = MediaUtils.createCenteredFrameLayout(EditImageActivity.this, 0, 0, screenWidth, screenWidth);
        imageLayer.setBackgroundColor(Color.WHITE);
        canvasLayer.addView(imageLayer);

        backgroundLayer  = MediaUtils.createCenteredFrameLayout(EditImageActivity.this, 0, 0, screenWidth, screenWidth);
        overlayLayer  = MediaUtils.createCenteredFrameLayout(EditImageActivity.this, 0, 0, screenWidth, screenWidth);

        canvasLayer.addView(backgroundLayer);
        canvasLayer.addView(overlayLayer);

        FrameLayout.LayoutParams canvasLayerParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        canvasLayerParams.gravity = Gravity.CENTER;
        // With centre gravity the view's top is (H - W)/2 + topMargin, which here works out to
        // 0.08H, right under the top bar. Example with H=2000 and W=1080: top = 460 + (-1000 + 160
        // + 540) = 160 = 0.08 × 2000, assuming rootLayout spans the screen height.
        canvasLayerParams.topMargin = (int) (-screenHeight * 0.5 + screenHeight * 0.08 + screenWidth / 2);
        canvasLayer.setLayoutParams(canvasLayerParams);
    }


    /**
     * Draws a soft black shadow and then the source on a canvas 96 px larger in each direction.
     * For example, a 1080×1080 source gives a 1176×1176 result. If anything throws, the source
     * itself is returned unchanged.
     */
    public Bitmap createShadowBitmap(Bitmap source) {
        try {

            Bitmap resultBitmap = Bitmap.createBitmap((source.getWidth() + 96), (source.getHeight() + 96), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(resultBitmap);

            // A new ARGB_8888 bitmap starts empty, and clearing it again keeps the margin around
            // the image transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


            Paint shadowPaint = new Paint();
            shadowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

            int[] offset = new int[2];
            // extractAlpha blurs the source's alpha mask with radius 15. The mask grows past the
            // source's edges, so offset receives the shift needed to line it up, and that shift is
            // negative.
            Bitmap shadow = source.extractAlpha(shadowPaint, offset);

            Paint colorPaint = new Paint();
            colorPaint.setColor(Color.BLACK);
            // The shadow is drawn 5 px further up and left than the aligned offset, and then
            // recycled because only its pixels on the canvas are needed.
            canvas.drawBitmap(shadow, offset[0] - 5, offset[1] - 5, colorPaint);
            shadow.recycle();

            // The source is drawn last at the origin, so it covers the shadow except where the
            // blur spreads beyond its edges.
            canvas.drawBitmap(source, 0, 0, null);

            return resultBitmap;
        } catch (Exception e) {
            return source;
        }
    }

    /**
     * Decodes the file at imagePath, shrinks it to fit 1080 px, and wraps a shadowed copy in a new
     * StickerView on imageLayer. Flag 1 crops to maxSize on each side, and flag 2 scales instead.
     * It returns false and finishes the activity when the image cannot be used.
     */
    public boolean loadImage(int flags) {
        int maxSize  = screenWidth;
        if (maxSize > 1080) maxSize = 1080;

        // The previous decode is freed before decoding again, since Fit and Fill call this
        // repeatedly on the same field.
        MediaUtils.recycleBitmap(originalBitmap);

        try {
            BitmapFactory.Options options =  new BitmapFactory.Options();
            File file = new File(imagePath);
            options.inJustDecodeBounds = false;
            FileInputStream fis = new FileInputStream(file);
            // This first pass reads the image's width and height into options. The stream is then
            // closed and reopened, because the real decode needs to start from the beginning.
            BitmapFactory.decodeStream(fis, null, options);
            int imageHeight = options.outHeight;

            float ratio = (float)options.outWidth/imageHeight;
            fis.close();


            FileInputStream fis1 = new FileInputStream(file);
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            // The required width follows the image's aspect ratio. Example: a 4000×3000 file with
            // maxSize 1080 has ratio 1.333 and asks for 1440×1080. That gives an inSampleSize of 2
            // and a decode of 2000×1500.
            options1.inSampleSize = calculateInSampleSize(options, (int)(maxSize * ratio), maxSize);

            originalBitmap = BitmapFactory.decodeStream(fis1, null, options1);
            fis1.close();

        } catch (Exception ioException) {
            ioException.printStackTrace();
        }

        // A decode that fails or throws leaves originalBitmap null here, so the user gets a toast
        // and the screen closes instead of showing an empty sticker.
        if (originalBitmap == null ||  originalBitmap.getWidth() == 0) {
            Toast.makeText(this, "Format don't support!", Toast.LENGTH_SHORT).show();
            finish();
            return  false;
        }

        // Any flag other than 1 or 2 keeps the sampled decode at its own size.
        if (flags == 1) {
            originalBitmap  =  BitmapScaler.cropBitmap(originalBitmap, maxSize, maxSize);
        }
        if (flags == 2) {
            originalBitmap  =  BitmapScaler.scaleBitmap(originalBitmap, maxSize, maxSize);
        }

        if(originalBitmap == null) {
            Toast.makeText(this, "Format don't support!", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        else if (originalBitmap == null ||  originalBitmap.getWidth() == 0) {
            Toast.makeText(this,"Format don't support!",Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }

        if (originalBitmap == null) {
            Toast.makeText(this,"Format don't support!",Toast.LENGTH_SHORT).show();
            finish();
            return  false;
        }

        // The save button is handed to the sticker view together with the shadowed bitmap.
        editView = new StickerView(this, createShadowBitmap(originalBitmap), saveButton);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        layoutParams.leftMargin = 48;
        layoutParams.topMargin = 48;
        imageLayer.addView(editView);
        // addView gives the sticker default layout params, which is why the width can be set only
        // after adding it. The width is forced to the full canvas width.
        editView.getLayoutParams().width = screenWidth;
        return  true;
    }

    /**
     * Two-pass resource decode: it reads the bounds only, picks a power-of-two sample size for the
     * requested size, then decodes for real with that size.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    /**
     * Doubles the sample size while halving the image still leaves both sides larger than
     * requested. The result is always a power of two and at least 1.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Example: 4000×3000 against 1440×1080. The halves are 2000 and 1500, both larger at
            // size 1, so it becomes 2. At 2 they are 1000 and 750, which stops the loop, and 2 is
            // returned.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /**
     * Builds the hidden bokeh panel: a horizontally scrolling row with a "None" entry followed by
     * asset textures.
     */
    public void createBokehPanel() {
        bokehPanel = MediaUtils.createTopFrameLayout(EditImageActivity.this, 0,  screenWidth + (int)(screenHeight * 0.08), screenWidth, (int)(screenHeight * 0.15));
        bokehPanel.setVisibility(View.INVISIBLE);
        rootLayout.addView(bokehPanel);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        bokehRow = new LinearLayout(this);

        FrameLayout.LayoutParams rowParams  = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)(screenHeight * 0.15));
        rowParams.gravity = Gravity.LEFT;
        bokehRow.setLayoutParams(rowParams);

        horizontalScrollView.addView(bokehRow);
        bokehPanel.addView(horizontalScrollView);

        // Resource id 0 makes addBlurItem show the "None" icon.
        addBlurItem(bokehRow, 0);

        // Adds the assets boke/boke1.jpg through boke/boke25.jpg in order. Each file must exist
        // under assets, or that item's thumbnail and texture load fail.
        for (int i = 1; i <= 25; i++) {
            String path = "boke/boke" + i + ".jpg";
            addBokehItem(bokehRow, path);
        }
    }


    /**
     * Adds one bokeh thumbnail. Tapping it lays the asset over the whole canvas at partial
     * opacity.
     */
    public void addBokehItem(LinearLayout parent, final String imagePath) {
        final FrameLayout itemFrame = MediaUtils.createCenteredFrameLayout(EditImageActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        ImageView imgView = MediaUtils.createCenteredImageView(EditImageActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams((int)(screenHeight * 0.1), (int)(screenHeight * 0.1));
        newParams.gravity = Gravity.CENTER;

        // Glide loads the thumbnail straight from the APK assets through the android_asset file
        // URI, so the full-size decode happens only on tap.
        Glide.with(this).load(Uri.parse("file:///android_asset/" + imagePath)).into(imgView);
        itemFrame.addView(imgView);

        parent.addView(itemFrame);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundLayer.setBackground(null);

                // The old texture is detached from the layer before it is recycled, so the layer
                // never draws a recycled bitmap.
                recycleBitmap(bokehBitmap);

                int maxSize = screenWidth;
                if (maxSize > 1080) maxSize = 1080;

                // The target is 0.85 of the capped canvas size. For example, 1080 gives 918, which
                // loadSampledAsset uses as the minimum size after sampling.
                bokehBitmap = EditImageActivity.loadSampledAsset(EditImageActivity.this, imagePath, (int)(maxSize * 0.85));
                BitmapDrawable bg= new BitmapDrawable( getResources(), bokehBitmap);
                backgroundLayer.setBackground(bg);
                // At 0.3 opacity the texture tints the sticker and backdrop beneath it instead of
                // hiding them.
                backgroundLayer.setAlpha(0.3f);
                saveButton.setVisibility(View.VISIBLE);

            }
        });

    }


    /**
     * Adds one entry to the bokeh row. Id 0 shows the "None" icon and any other value is used as
     * the button image. Tapping it decodes that resource into the bokeh layer at 0.2 opacity.
     */
    public void addBlurItem(LinearLayout parent, final int imageResource) {
        FrameLayout itemFrame = MediaUtils.createCenteredFrameLayout(EditImageActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        Button imgView = MediaUtils.createCenteredButton(EditImageActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams((int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        newParams.gravity = Gravity.CENTER;


        if (imageResource == 0) {
            imgView.setBackgroundResource(R.drawable.icon_none);
            MediaUtils.setLabel(imgView, "None");
        } else imgView.setBackgroundResource(imageResource);

        itemFrame.addView(imgView);

        parent.addView(itemFrame);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundLayer.setBackground(null);

                recycleBitmap(bokehBitmap);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), imageResource, options);
                int reqHeight = options.outHeight;
                int reqWidth = options.outWidth;
                String imageType = options.outMimeType;

                int maxSize = screenWidth;
                if (maxSize > 1080) maxSize = 1080;

                // Decodes the resource sampled to about the canvas size and replaces the previous
                // bokehBitmap, which was recycled a few lines above.
                bokehBitmap = EditImageActivity.decodeSampledResource(EditImageActivity.this.getResources(), imageResource, maxSize, maxSize);
                BitmapDrawable bg = new BitmapDrawable(getResources(), bokehBitmap);
                backgroundLayer.setBackground(bg);
                backgroundLayer.setAlpha(0.2f);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Builds the hidden background panel: a blur button followed by thirty asset textures, all in
     * a horizontally scrolling row.
     */
    public void createBackgroundPanel() {
        backgroundPanel = MediaUtils.createTopFrameLayout(EditImageActivity.this, 0,  screenWidth + (int)(screenHeight * 0.08), screenWidth, (int)(screenHeight * 0.15));
        backgroundPanel.setVisibility(View.INVISIBLE);
        rootLayout.addView(backgroundPanel);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        backgroundRow = new LinearLayout(this);

        FrameLayout.LayoutParams rowParams  = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)(screenHeight * 0.15));
        rowParams.gravity = Gravity.LEFT;
        backgroundRow.setLayoutParams(rowParams);

        horizontalScrollView.addView(backgroundRow);
        backgroundPanel.addView(horizontalScrollView);


        // The blur button comes first, and building it also creates scaledBitmap and previewImage,
        // which onCreate needs right after createToolMenu returns.
        addBlurButton(backgroundRow);

        for (int i = 1; i <= 30; i++) {
            String path = "background/bk" + i + ".jpg";
            addBackgroundItem(backgroundRow, path);
        }
    }

    /**
     * Adds the blur button that cycles the backdrop through four blur strengths and then off. It
     * also prepares the small blur source and the preview view.
     */
    public void addBlurButton(LinearLayout parent) {
        FrameLayout itemFrame = MediaUtils.createCenteredFrameLayout(EditImageActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        Button btnController = MediaUtils.createCenteredButton(EditImageActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams((int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        newParams.gravity = Gravity.CENTER;

        btnController.setBackgroundResource(R.drawable.icon_blur2);
        MediaUtils.setLabel(btnController, "Blur");
        itemFrame.addView(btnController);

        parent.addView(itemFrame);

        // scaledBitmap is built from width over height. Example: ratio 1.5 passes 200 and 300 to
        // the scaler. A 1080×1080 crop has ratio 1 and passes 300 and 300.
        float ratio = originalBitmap.getWidth() / (float) originalBitmap.getHeight();
        scaledBitmap = MediaUtils.scaleBitmap(originalBitmap, (int) (300 / ratio), 300);
        // One preview view is reused for every blur step. Each click removes it and inserts it
        // again at index 0.
        previewImage = MediaUtils.createCenteredImageView(EditImageActivity.this, 0, 0, screenWidth, screenWidth);

        btnController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int blurSize = screenWidth;
                if (blurSize > 1080) blurSize = 1080;


                // Every click first removes the old backdrop, clears imageLayer's own background
                // and recycles the previous blurred bitmap. Each step below then builds a fresh
                // one.
                if (previewImage != null)
                    imageLayer.removeView(previewImage);
                imageLayer.setBackgroundResource(0);
                previewImage.setBackground(null);

                recycleBitmap(blurredBitmap);

                // Each step blurs the small source with a larger radius: 5, 10, 15, then 25. It
                // scales the result to the canvas, shows it, and switches the icon to match the
                // new level.
                if (blurLevel == 0) {
                    blurredBitmap = BitmapScaler.blurBitmap(scaledBitmap, 5);
                    blurredBitmap = BitmapScaler.scaleBitmap(blurredBitmap, blurSize, blurSize);

                    BitmapDrawable blurDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                    previewImage.setBackground(blurDrawable);
                    imageLayer.addView(previewImage, 0);
                    btnController.setBackgroundResource(R.drawable.icon_blur1);
                    blurLevel = 1;
                } else if (blurLevel == 1) {
                    blurredBitmap = BitmapScaler.blurBitmap(scaledBitmap, 10);
                    blurredBitmap = BitmapScaler.scaleBitmap(blurredBitmap, blurSize, blurSize);

                    BitmapDrawable blurDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                    previewImage.setBackground(blurDrawable);
                    imageLayer.addView(previewImage, 0);
                    btnController.setBackgroundResource(R.drawable.icon_blur2);
                    blurLevel = 2;
                } else if (blurLevel == 2) {
                    blurredBitmap = BitmapScaler.blurBitmap(scaledBitmap, 15);
                    blurredBitmap = BitmapScaler.scaleBitmap(blurredBitmap, blurSize, blurSize);

                    BitmapDrawable blurDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                    previewImage.setBackground(blurDrawable);
                    imageLayer.addView(previewImage, 0);
                    btnController.setBackgroundResource(R.drawable.icon_blur3);
                    blurLevel = 3;
                } else if (blurLevel == 3) {
                    blurredBitmap = BitmapScaler.blurBitmap(scaledBitmap, 25);
                    blurredBitmap = BitmapScaler.scaleBitmap(blurredBitmap, blurSize, blurSize);

                    BitmapDrawable blurDrawable = new BitmapDrawable(getResources(), blurredBitmap);
                    previewImage.setBackground(blurDrawable);
                    imageLayer.addView(previewImage, 0);
                    btnController.setBackgroundResource(R.drawable.icon_blur4);
                    blurLevel = 4;
                }
                else if (blurLevel == 4) {
                    btnController.setBackgroundResource(R.drawable.icon_blur);
                    blurLevel = 0;
                }
            }
        });

    }

    /**
     * Adds one background texture thumbnail. Tapping it replaces the blurred backdrop with the
     * asset as imageLayer's own background.
     */
    public void addBackgroundItem(LinearLayout parent, final String imagePath) {
        final FrameLayout itemFrame = MediaUtils.createCenteredFrameLayout(EditImageActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        ImageView imgView = MediaUtils.createCenteredImageView(EditImageActivity.this, 0, 0, (int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams((int)(screenHeight * 0.15), (int)(screenHeight * 0.15));
        newParams.gravity = Gravity.CENTER;

        Glide.with(this).load(Uri.parse("file:///android_asset/" + imagePath)).into(imgView);
        itemFrame.addView(imgView);

        parent.addView(itemFrame);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The blurred preview covers imageLayer's background, so it is removed for the
                // texture to show. blurLevel is left unchanged.
                if (previewImage != null)
                    imageLayer.removeView(previewImage);
                imageLayer.setBackground(null);

                recycleBitmap(backgroundBitmap);

                int maxSize = screenWidth;
                if (maxSize > 1080) maxSize = 1080;

                // The texture is sampled against 0.85 of the capped canvas size, like the bokeh
                // items, and the previous backgroundBitmap was recycled just above.
                backgroundBitmap = EditImageActivity.loadSampledAsset(EditImageActivity.this, imagePath, (int) (maxSize * 0.85));
                BitmapDrawable bg = new BitmapDrawable(getResources(), backgroundBitmap);
                imageLayer.setBackground(bg);
                saveButton.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Decodes an asset at a power-of-two sample size chosen so that both sides stay at least
     * targetWidth. It returns null if an IOException occurs before the decode completes.
     */
    public static Bitmap loadSampledAsset(Context context, String imagePath, int targetWidth) {
        Bitmap bitmap = null;
        AssetManager assets = context.getAssets();
        try {
            InputStream istr = assets.open(imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(istr, null, options);
            // Decoding bounds consumes the stream, so it is closed and the asset is opened again
            // for the real decode.
            istr.close();

            int width = options.outWidth;
            int height = options.outHeight;


            int sampleSize = 1;
            // Example: a 4000×3000 asset with target 918 halves once to 2000×1500, giving sample
            // size 2. The next halving would give 750, below 918, so the loop stops there.
            while (height / 2 >= targetWidth && width / 2 >= targetWidth) {
                height /= 2;
                width /= 2;
                sampleSize *= 2;
            }


            istr = assets.open(imagePath);
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = sampleSize;

            bitmap = BitmapFactory.decodeStream(istr, null, options1);
            istr.close();
        } catch (IOException ignored) {

        }
        return bitmap;
    }

    /**
     * Builds the hidden colour panel: a scrolling row of colour swatches for the canvas
     * background.
     */
    public void createColorPanel() {
        colorPanel = MediaUtils.createTopFrameLayout(EditImageActivity.this, 0,  screenWidth + (int)(screenHeight * 0.08), screenWidth, (int)(screenHeight * 0.15));
        colorPanel.setVisibility(View.INVISIBLE);
        colorPanel.setBackgroundColor(Color. parseColor("#b0b0b0"));
        rootLayout.addView(colorPanel);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        colorRow = new LinearLayout(this);

        FrameLayout.LayoutParams rowParams  = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)(screenHeight * 0.15));
        rowParams.gravity = Gravity.LEFT;
        colorRow.setLayoutParams(rowParams);

        horizontalScrollView.addView(colorRow);
        colorPanel.addView(horizontalScrollView);


        // Swatches are added in this order: grays from black to white, then pinks, oranges, blues
        // and teals. Each runs from deeper to lighter shades.
        addColorItem(colorRow, Color.parseColor("#000000"));
        addColorItem(colorRow, Color.parseColor("#1A1A1A"));
        addColorItem(colorRow, Color.parseColor("#333333"));
        addColorItem(colorRow, Color.parseColor("#4C4C4C"));
        addColorItem(colorRow, Color.parseColor("#666666"));
        addColorItem(colorRow, Color.parseColor("#808080"));
        addColorItem(colorRow, Color.parseColor("#999999"));
        addColorItem(colorRow, Color.parseColor("#B2B2B2"));
        addColorItem(colorRow, Color.parseColor("#CCCCCC"));
        addColorItem(colorRow, Color.parseColor("#E6E6E6"));
        addColorItem(colorRow, Color.parseColor("#ffffff"));


        addColorItem(colorRow, Color.parseColor("#FFE6F0"));
        addColorItem(colorRow, Color.parseColor("#FFCCE0"));
        addColorItem(colorRow, Color.parseColor("#FFB2D1"));
        addColorItem(colorRow, Color.parseColor("#FF99C2"));
        addColorItem(colorRow, Color.parseColor("#FF80B2"));
        addColorItem(colorRow, Color.parseColor("#FF66A3"));
        addColorItem(colorRow, Color.parseColor("#FF4D94"));
        addColorItem(colorRow, Color.parseColor("#FF3385"));

        addColorItem(colorRow, Color.parseColor("#FF9966"));
        addColorItem(colorRow, Color.parseColor("#FF9966"));
        addColorItem(colorRow, Color.parseColor("#FFA375"));
        addColorItem(colorRow, Color.parseColor("#FFAD85"));
        addColorItem(colorRow, Color.parseColor("#FFB894"));
        addColorItem(colorRow, Color.parseColor("#FFC2A3"));
        addColorItem(colorRow, Color.parseColor("#FFCCB2"));
        addColorItem(colorRow, Color.parseColor("#FFD6C2"));
        addColorItem(colorRow, Color.parseColor("#FFE0D1"));
        addColorItem(colorRow, Color.parseColor("#FFEBE0"));
        addColorItem(colorRow, Color.parseColor("#FFF5F0"));

        addColorItem(colorRow, Color.parseColor("#0099CC"));
        addColorItem(colorRow, Color.parseColor("#19A3D1"));
        addColorItem(colorRow, Color.parseColor("#33ADD6"));
        addColorItem(colorRow, Color.parseColor("#4DB8DB"));
        addColorItem(colorRow, Color.parseColor("#66C2E0"));
        addColorItem(colorRow, Color.parseColor("#80CCE6"));
        addColorItem(colorRow, Color.parseColor("#99D6EB"));
        addColorItem(colorRow, Color.parseColor("#B2E0F0"));
        addColorItem(colorRow, Color.parseColor("#CCEBF5"));
        addColorItem(colorRow, Color.parseColor("#E6F5FA"));

        addColorItem(colorRow, Color.parseColor("#009999"));
        addColorItem(colorRow, Color.parseColor("#19A3A3"));
        addColorItem(colorRow, Color.parseColor("#33ADAD"));
        addColorItem(colorRow, Color.parseColor("#4DB8B8"));
        addColorItem(colorRow, Color.parseColor("#66C2C2"));
        addColorItem(colorRow, Color.parseColor("#80CCCC"));
        addColorItem(colorRow, Color.parseColor("#99D6D6"));
        addColorItem(colorRow, Color.parseColor("#B2E0E0"));
        addColorItem(colorRow, Color.parseColor("#CCEBEB"));
        addColorItem(colorRow, Color.parseColor("#E6F5F5"));


    }

    /**
     * Adds one tall, narrow swatch button filled with the given colour. Tapping it clears any blur
     * or texture and fills imageLayer with that colour.
     */
    public void addColorItem(LinearLayout parent, final int color) {
        final Button btnController = MediaUtils.createCenteredButton(EditImageActivity.this, 0, 0, (int)(screenHeight * 0.05), (int)(screenHeight * 0.15));
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams((int)(screenHeight * 0.05), (int)(screenHeight * 0.1));
        newParams.gravity = Gravity.CENTER;

        btnController.setBackgroundColor(color);


        parent.addView(btnController);

        btnController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The preview is removed and the texture cleared first, since either would cover
                // the solid colour.
                if (previewImage != null)
                    imageLayer.removeView(previewImage);
                imageLayer.setBackgroundResource(0);
                previewImage.setBackground(null);

                recycleBitmap(blurredBitmap);

                // setBackgroundColor replaces imageLayer's background drawable, so this also takes
                // the place of any texture set earlier.
                imageLayer.setBackgroundColor(color);
                saveButton.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Shows a modal "Exit without save?" dialog. Confirming deletes the app's input image
     * directory and closes the screen.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(EditImageActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        // With cancelable false, Back and taps outside do nothing. The dialog closes only through
        // its two buttons.
        dialog.setCancelable(false);


        TextView message = dialog.findViewById(R.id.message);
        TextView title = dialog.findViewById(R.id.title);
        Button cancel = dialog.findViewById(R.id.button2);
        Button confirm = dialog.findViewById(R.id.next_button);

        RelativeLayout lay = dialog.findViewById(R.id.rlmain);


        title.setText(boldText("Exit without save?"));
        message.setText("");
        dialog.show();

        cancel.setText(boldText("Back"));
        confirm.setText(boldText("Yes"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The input image directory is deleted before finishing, so files staged there do
                // not outlive an unsaved edit.
                MediaUtils.deleteRecursively(new File(AppPaths.getInputImageDir()));

                dialog.dismiss();
                finish();
            }
        });

    }

    /**
     * Wraps text in a bold span covering every character, from index 0 to length, with no span
     * flags.
     */
    public SpannableString boldText(String str){

        SpannableString someSpannableText = new SpannableString(str);

        someSpannableText.setSpan(new StyleSpan( Typeface.BOLD),
        0,
        someSpannableText.length()
        ,0);
        return someSpannableText;

    }

    /**
     * Writes a captured canvas bitmap to disk off the UI thread, with a non-cancelable progress
     * dialog in between. On success it hands the paths back to the caller and finishes the
     * activity.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;
        Bitmap sourceBitmap;
        private boolean applyShadow;
        private String savedPath = "";

        public SaveImageTask(Bitmap source, boolean applyShadow) {
            super();
            sourceBitmap = source;
            this.applyShadow = applyShadow;
        }


        /**
         * Creates the dialog on first use only, then shows it.
         */
        public void showProgress() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(EditImageActivity.this);
                progressDialog.setCancelable(false);
            }
            
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Runs on a worker thread. saveBitmap touches only files and the bitmap, not views.
            savedPath = saveBitmap(sourceBitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // The dialog is dismissed and dropped on every outcome, even if dismissing throws.
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            catch (Exception ex) {

            }
            finally {
                progressDialog = null;
            }

            if (!savedPath.equals("")) { // saveBitmap gives "" when the picture can't be written
                // The caller receives linknew as the written file and linkold as the original
                // input path. Together with RESULT_OK, this is the only way out of this screen
                // that reports a save.
                saveCompleted = true;
                Toast.makeText(EditImageActivity.this, "Save completed", Toast.LENGTH_SHORT).show();
                Intent result = new Intent();
                result.putExtra("linknew", savedPath);
                result.putExtra("linkold", imagePath);

                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app's temp area and returns its path, or
     * "" on failure. It recycles the bitmap only after a successful write.
     */
    public String saveBitmap(Bitmap bitmap) {
        AppPaths.createAppDirectories();

        File dir = new File(imagePath);
        // Any temp file already under the input's own name is deleted before writing.
        MediaUtils.deleteRecursively(new File(AppPaths.getImageTempFile(dir.getName())));

        String savedImagePath = "";
        // The output name is the input file name with every "basic" removed. For example,
        // basic_photo.jpg becomes _photo.jpg.
        String imageFileName = dir.getName().replace("basic", "");
        File temp = new File(AppPaths.getImageTempFile(imageFileName));
        try (FileOutputStream fileOutputStream = new FileOutputStream(temp)) {
            // Closing explicitly inside try-with-resources means the stream is closed twice. A
            // second close on a FileOutputStream does nothing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            savedImagePath = temp.toString();
            scanMediaFile(savedImagePath);
            // The caller's bitmap is recycled here, so the captured canvas must not be drawn again
            // after a successful save.
            MediaUtils.recycleBitmap(bitmap);

        } catch (Exception e) {
            // Returning "" tells onPostExecute to keep the screen open and skip the result.
            savedImagePath = "";
            e.printStackTrace();
        }

        return savedImagePath;
    }

    /**
     * Asks the media scanner to index the saved file so gallery apps can see it.
     */
    public void scanMediaFile(String path) {


        // On KitKat and later only the single file is scanned. Older versions get a media-mounted
        // broadcast for the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));  
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }
        else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
}

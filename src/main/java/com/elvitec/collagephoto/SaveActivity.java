/*
 * Shows a saved collage image full-screen, with a top bar for going back and sharing, plus a
 * banner ad and an interstitial ad. onCreate lays out the bar and an ad container sized from the
 * display, reads the file path from the "linksave" extra and decodes that file into the image
 * view. The share label sends the file as an image through a chooser. The interstitial is
 * requested last and shown from onAdLoaded as soon as it arrives. onDestroy releases whichever ads
 * were created.
 */
package com.elvitec.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elvitec.AppConfig;
import com.elvitec.R;

import java.io.File;

/**
 * The activity is its own interstitial listener, so the ad callbacks below come from the
 * interstitial registered in loadInterstitial.
 */
public class SaveActivity extends Activity implements InterstitialAdListener {

    ImageView shareImageView;
    FrameLayout topBar;
    FrameLayout adContainer;

    int screenWidth;
    int screenHeight;

    AdView bannerAd;

    /**
     * Stays empty until onCreate reads the extra; the share listener reads it at click time.
     */
    private String imagePath = "";
    private InterstitialAd interstitialAd;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.save_activity_collage);

        shareImageView=findViewById(R.id.imageViewShare);

        // Used to choose between the two setTextAppearance overloads below.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        Display display = getWindowManager().getDefaultDisplay();

        screenWidth=display.getWidth();
        screenHeight=display.getHeight();

        topBar = findViewById(R.id.layout1);
        topBar.setBackgroundColor(Color.parseColor("#282828"));

        // The bar height is 8% of the display height, e.g. 153 pixels on a 1920-pixel-high display
        // after truncation.
        LinearLayout.LayoutParams topBarParams =new LinearLayout.LayoutParams(screenWidth,(int)(0.08*screenHeight));
        topBarParams.leftMargin=(int)(0.00*screenWidth);
        topBarParams.topMargin=0;
        topBarParams.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;

        topBar.setLayoutParams(topBarParams);

        final TextView backTextView = new TextView(this);
        backTextView.setText("< Back");

        // setTextAppearance(int) exists only from API 23 (M); older versions need the overload
        // that takes a Context.
        if (currentapiVersion < android.os.Build.VERSION_CODES.M)
        {
            backTextView.setTextAppearance(SaveActivity.this, android.R.style.TextAppearance_Medium);
        }
        else
        {
            backTextView.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        backTextView.setTextColor(Color.WHITE);

        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Insets the label from the left edge by 5% of the width, e.g. 54 pixels on a 1080-wide
        // display; the share label mirrors this on the right.
        backParams.leftMargin = (int)(0.05 * screenWidth);
        backParams.topMargin = 0;
        backParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        backTextView.setLayoutParams(backParams);

        topBar.addView(backTextView);


        final TextView shareTextView = new TextView(this);
        shareTextView.setText("Share");
        if (currentapiVersion < android.os.Build.VERSION_CODES.M)
        {
            shareTextView.setTextAppearance(SaveActivity.this, android.R.style.TextAppearance_Medium);
        }
        else
        {
            shareTextView.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        shareTextView.setTextColor(Color.WHITE);

        FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareParams.rightMargin = (int)(0.05 * screenWidth);
        shareParams.topMargin = 0;
        shareParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        shareTextView.setLayoutParams(shareParams);

        topBar.addView(shareTextView);

        adContainer=findViewById(R.id.layout3);
        // The container takes 83% of the height, e.g. 1593 of 1920 pixels; the banner is added to
        // it further down.
        LinearLayout.LayoutParams adContainerParams =new LinearLayout.LayoutParams(screenWidth,(int)(0.83*screenHeight));
        adContainerParams.gravity=Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
        adContainer.setLayoutParams(adContainerParams);


        imagePath = getIntent().getStringExtra("linksave");

        // Without a path there is nothing to show or share, so the activity closes before the
        // listeners and ads are set up; the null checks in onDestroy cover this early exit.
        if(imagePath==null)
        {
        	finish();
        	return;
        }

        // decodeFile returns null when the file can't be read or decoded, and that null is passed
        // on to the image view as is.
        Bitmap savedImage = BitmapFactory.decodeFile(imagePath);
        shareImageView.setImageBitmap(savedImage);

        shareTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/*");
                i.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                i.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                // A file Uri built from the saved path is attached as EXTRA_STREAM, so receiving
                // apps get the image itself.
                Uri sendImage = Uri.fromFile(new File(imagePath));
                i.putExtra(Intent.EXTRA_STREAM,sendImage);
                startActivity(Intent.createChooser(i, "Share via"));
            }
        });

        backTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // Instantiate an AdView view
        bannerAd = new AdView(this, AppConfig.adPlacementId, AdSize.BANNER_HEIGHT_50);

        FrameLayout.LayoutParams bannerParams =new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.gravity= Gravity.TOP;
        bannerAd.setLayoutParams(bannerParams);

        // Add the ad view to the activity layout
        adContainer.addView(bannerAd);

        // Request an ad
        bannerAd.loadAd();

        // Runs after the banner request; the interstitial is shown from onAdLoaded, not here.
        loadInterstitial();
    }


    /**
     * Load errors are ignored, so a failed load simply shows no interstitial.
     */
    @Override
    public void onError(Ad arg0, AdError arg1) {

    }


    @Override
    public void onAdLoaded(Ad arg0) {
        // Shows the interstitial as soon as it finishes loading; this relies on loadInterstitial
        // having assigned the field before calling loadAd.
        interstitialAd.show();
    }


    @Override
    protected void onDestroy() {
        // Each ad is destroyed only if it was created, since onCreate may finish early before
        // creating them; super.onDestroy runs last.
        if (bannerAd != null) bannerAd.destroy();
        if (interstitialAd != null) interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Registers this activity as the listener before loadAd, so the load result reaches onAdLoaded
     * or onError.
     */
    private void loadInterstitial() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, AppConfig.otherPlacementId);

        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(this);

        // Load a new interstitial.
        interstitialAd.loadAd();
    }

    public void doThing(View v){
        v.getId();
    }
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

}

/*
 * Shows a full-screen, single-column list of banners, each opening a Google Play page when tapped.
 * onCreate sizes every part from the display: a dark top bar with a title and back button, a
 * loading frame with a spinning icon, and the grid below the bar. Banners are kept in the static
 * LoadBannersTask.banners, so a list loaded on an earlier visit is shown at once and only an empty
 * or absent list starts a new LoadBannersTask. showBanners turns that list into image URLs and
 * names for a BannerAdapter, and the click handler reads the same list by position to build the
 * store address.
 */
package com.elvitec.ladyload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitec.R;
import com.elvitec.AppConfig;
import com.elvitec.bitmaputil.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AllBanerActivity extends Activity {

    /**
     * Stored statically from the display in onCreate and used for every size on this screen.
     */
    public static int screenWidth;
    public static int screenHeight;
    public GridView gridView;

    BannerAdapter adapter;
    FrameLayout loadingFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.all_products);


        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // The loading frame fills 84% of the height just under the 6% top bar; a 1920-pixel screen
        // gives 1612 pixels tall with a 115-pixel top margin.
        FrameLayout.LayoutParams layoutParamsGrid = new FrameLayout.LayoutParams(screenWidth, (int) (0.84 * screenHeight));
        layoutParamsGrid.topMargin = (int) (0.06 * screenHeight);
        layoutParamsGrid.leftMargin = 0 * screenWidth;


        FrameLayout frameLayout_Root = findViewById(R.id.frameRoot);
        frameLayout_Root.getLayoutParams().height = screenHeight;
        frameLayout_Root.getLayoutParams().width = screenWidth;


        //---Top Bar Start---//
        FrameLayout frameTopBarContainer = new FrameLayout(this);
        // The top bar takes 6% of the height at the very top of the root frame.
        FrameLayout.LayoutParams layoutParams_topBar = new FrameLayout.LayoutParams(screenWidth, (int) (0.06 * screenHeight));
        layoutParams_topBar.topMargin = 0 * screenHeight;
        layoutParams_topBar.leftMargin = 0 * screenWidth;
        frameTopBarContainer.setLayoutParams(layoutParams_topBar);
        frameTopBarContainer.setBackgroundColor(Color.parseColor("#282828"));
        frameLayout_Root.addView(frameTopBarContainer);

        //---Top Bar Text---//

        FrameLayout.LayoutParams layoutParam_textBar = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam_textBar.gravity = Gravity.CENTER;
        TextView txtTopBar = new TextView(this);
        txtTopBar.setText("EXAMPLE SOFTWARE HOUSE");

        txtTopBar.setTextAppearance(this, android.R.style.TextAppearance_Large);
        txtTopBar.setLayoutParams(layoutParam_textBar);
        txtTopBar.setTextColor(Color.WHITE);
        frameTopBarContainer.addView(txtTopBar);


        //---Back Button---//

        ImageView btnBack = new ImageView(this);
        btnBack.setBackgroundResource(R.drawable.icon_back);
        MediaUtils.setLabel(btnBack, "Back");
        FrameLayout.LayoutParams backButtonLayout = new FrameLayout.LayoutParams(
                (int) (0.06 * screenWidth), (int) (0.06 * screenWidth));
        backButtonLayout.gravity = Gravity.CENTER_VERTICAL;
        btnBack.setLayoutParams(backButtonLayout);
        frameTopBarContainer.addView(btnBack);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AllBanerActivity.this.finish();
            }
        });

        //---Loading Frame---//
        loadingFrame = findViewById(R.id.frame_loading);
        loadingFrame.setLayoutParams(layoutParamsGrid);

        ImageView iconLoadman = findViewById(R.id.load_icon);
        iconLoadman.getLayoutParams().width = (int) (0.3 * screenWidth);
        iconLoadman.getLayoutParams().height = (int) (0.3 * screenWidth);

        // Spins about its own centre, one turn every 2000 ms, repeating without end while loading.
        Animation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        iconLoadman.setAnimation(rotate);

        // Must run before the branch below, since both paths use gridView, and showBanners sets
        // its adapter.
        setupGrid();

        // Only a missing or empty cached list triggers a load; the task gets the loading frame and
        // the true flag along with the current adapter field.
        if ((LoadBannersTask.banners == null)
                || (LoadBannersTask.banners.size() == 0)) {
            // A fresh empty list is set before the task starts, so LoadBannersTask.banners is not
            // null while loading.
            LoadBannersTask.banners = new ArrayList<HashMap<String, String>>();
            new LoadBannersTask(
                    AllBanerActivity.this, this.loadingFrame, true,
                    this.adapter).execute();
            gridView.setVisibility(View.VISIBLE);
        } else {

            gridView.setVisibility(View.VISIBLE);
            loadingFrame.setVisibility(View.INVISIBLE);
            loadingFrame.clearAnimation();
            showBanners();
        }

    }

    // the loaded banners' pictures in the grid
    public void showBanners() {
        // Builds two arrays in list order: each URL joins AppConfig.serverUrl, the fixed banner
        // folder and the entry's "baner" value, and each name comes from its "name" value.
        int i;
        String[] imageUrls = new String[LoadBannersTask.banners
                .size()];
        String[] imagesName = new String[LoadBannersTask.banners
                .size()];
        for (i = 0; i < LoadBannersTask.banners.size(); i++) {
            imageUrls[i] = AppConfig.serverUrl
                    + "/public_html/android_ads/image/baner/"
                    + LoadBannersTask.banners
                    .get(i).get("baner");
            imagesName[i] = LoadBannersTask.banners
                    .get(i).get("name");

        }

        // Banner height is the screen width divided by 1.226; a 1080-pixel width gives 880.
        this.adapter = new BannerAdapter(this,
                imageUrls, imagesName, screenWidth,
                (int) (screenWidth / 1.226));
        gridView.setAdapter(this.adapter);
    }

    public void setupGrid() {

        int gridWidth, gridHeight;

        gridView = this.findViewById(R.id.grid);
        gridView.setBackgroundColor(Color.parseColor("#000000"));
        // Top and bottom padding of a 120th of the height, 16 pixels on a 1920-pixel screen.
        gridView.setPadding(0, screenHeight / 120, 0, screenHeight / 120);

        gridWidth = screenWidth;
        // The grid fills the 94% below the top bar, reaching lower than the loading frame.
        gridHeight = (int) (0.94 * screenHeight);

        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(gridWidth,
                gridHeight);
        vp.topMargin = (int) (0.06 * screenHeight);
        gridView.setLayoutParams(vp);

        gridView.setNumColumns(1);

        gridView.setVerticalSpacing(screenHeight / 100);

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tap does nothing until banners exist; the position indexes the same list
                // showBanners used, so rows and entries line up.
                if ((LoadBannersTask.banners != null)
                        && (LoadBannersTask.banners.size() != 0)) {
                    try {
                        // The entry's "link" value is used as the Play Store app id.
                        String storeUrl = "https://play.google.com/store/apps/details?id="
                                + LoadBannersTask.banners
                                .get(position).get("link");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(storeUrl));
                        AllBanerActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        // Any failure building or starting the view intent, such as no app to
                        // handle it, ends in a short toast.
                        Toast.makeText(AllBanerActivity.this, "Can't open Google Play", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

    }

}

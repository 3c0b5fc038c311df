/*
 * Shows the .jpg files from the image temp folder in a three-column draggable grid and turns them
 * into a slideshow video. The user can drag to reorder, or tap a photo to open EditImageActivity,
 * whose result replaces that path in imagePaths. Next shows a progress dialog and starts
 * SlideshowTask. Its background half clears the output and input folders, writes each decoded
 * photo as a numbered JPEG, deletes the temp folder and copies the "image" asset folder. Its
 * main-thread half builds one ffmpeg command, and runFfmpegCommands runs the commands in sequence
 * through the shared FfmpegLoader, then opens EditVideoActivity with the output path and duration.
 */
package com.elvitec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.elvitec.adapter2.ChangeGridAdapter;
import com.elvitec.bitmaputil.MediaUtils;
import com.elvitec.collagephoto.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.askerov.dynamicgrid.DynamicGridView;

public class GridChangeActivity extends Activity {
    DynamicGridView gridView;
    final int columnCount=1;//unuse
    ChangeGridAdapter adapter;
    /**
     * Seconds each image stays on screen: it feeds "-framerate 1/" + duration, so 1 becomes
     * "1/1.0", one image per second. It is also passed on to EditVideoActivity.
     */
    float duration=1;
    /**
     * Shared by the adapter, the tap handler, onActivityResult and SlideshowTask; its order is the
     * order of the numbered files written for ffmpeg.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_change_layout);
        FrameLayout rootLayout = findViewById(R.id.layoutRoot);
        FrameLayout layoutTitle = BitmapUtil.createTopFrame(this, 0, 0, MenuActivity.screenWidth
                , MenuActivity.screenHeight/12);
        rootLayout.addView(layoutTitle);
        layoutTitle.setBackgroundColor(Color.parseColor("#f3f3f3"));
        FrameLayout layoutPlayer = BitmapUtil.createBottomFrame(this, 0, 0, MenuActivity.screenWidth
                , (MenuActivity.screenHeight/10));
        rootLayout.addView(layoutPlayer);
        layoutPlayer.setBackgroundColor(Color.parseColor("#f3f3f3"));
        final TextView tvReorder = BitmapUtil.createCenterTextView(this, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tvReorder.setText("Reorder");
        tvReorder.setTextColor(Color.parseColor("#535151"));
        layoutPlayer.addView(tvReorder);

        tvReorder.setTextAppearance(this, android.R.style.TextAppearance_Large);
        tvReorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping Reorder starts drag mode from the first item.
                gridView.startEditMode(0);
            }
        });

        FrameLayout layoutNext = BitmapUtil.createRightFrame(this, 0, 0, MenuActivity.screenHeight/6
                , MenuActivity.screenHeight/12);
        layoutNext.setBackgroundColor(Color.parseColor("#069bad"));
        layoutTitle.addView(layoutNext);
        ImageView imgNext=BitmapUtil.
        createCenterImageView(this,0,0, (int) (MenuActivity.screenHeight/6.5),MenuActivity.screenHeight/13);
        imgNext.setBackgroundResource(R.drawable.next_change);
        MediaUtils.setLabel(imgNext, "Next");
        layoutNext.addView(imgNext);
        ImageView imgBack=BitmapUtil.
        createLeftImageView(this, (int) (MenuActivity.screenWidth*0.02),0,MenuActivity.screenHeight/15,MenuActivity.screenHeight/15);
        imgBack.setBackgroundResource(R.drawable.back_change);
        MediaUtils.setLabel(imgBack, "Back");
        layoutTitle.addView(imgBack);
        // Starts one pixel below the title bar; the height subtracts the title (1/12), the status
        // bar and the bottom bar (1/10). For example, 1920 px tall with a 75 px status bar gives
        // 1920 - 160 - 75 - 192 = 1493.
        FrameLayout layoutMain = BitmapUtil.createFrameLayout(this, 0, 1+(MenuActivity.screenHeight/12), MenuActivity.screenWidth
                , MenuActivity.screenHeight-(MenuActivity.screenHeight/12)-getStatusBarHeight()-(MenuActivity.screenHeight/10));
        rootLayout.addView(layoutMain);
        layoutMain.setBackgroundColor(Color.parseColor("#d0d0d0"));
        gridView = new DynamicGridView(this);
        gridView.setNumColumns(3);
        layoutMain.addView(gridView);
        imagePaths.clear();
        String dirPath = AppPaths.getImageTempDir();
        File fileDir = new File(dirPath);
        File[] listFiles = fileDir.listFiles();
        // listFiles returns null if the folder is missing, which leaves the grid empty.
        if(listFiles != null) {
            for(int i = 0; i < listFiles.length; i++) {
                // This is a case-sensitive substring test anywhere in the path, so ".JPG" files
                // are skipped.
                if(listFiles[i].getPath().contains(".jpg")) {
                    imagePaths.add(listFiles[i].getPath());
                }
            }
        }
        adapter = new ChangeGridAdapter(this, imagePaths, 3);
        gridView.setAdapter(adapter);

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts dragging at the pressed cell.
                gridView.startEditMode(position);
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String pathImage = imagePaths.get(position);
                Intent edit=new Intent(GridChangeActivity.this,EditImageActivity.class);
                edit.putExtra("link",pathImage);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(edit,1);
            }
        });
        Toast.makeText(this, "Hold and drag photo to Rearrange its", Toast.LENGTH_SHORT).show();
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the dialog is up would start another task and ffmpeg run.
                if(progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                // The dialog is kept in a field because the ffmpeg handlers update and dismiss it.
                progressDialog = ProgressDialog.show(GridChangeActivity.this, "Copying files..", "", true);
                progressDialog.show();
                makeSlideshow();
            }
        });

    }
    /**
     * Looks up the platform dimension by name and returns 0 if it is absent or the lookup throws.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try	{
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch(Exception e) {

        }
        return result;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every entry equal to "linkold" becomes "linknew", including duplicates.
        if(data!=null && requestCode == 1) {
            String linkNew=data.getStringExtra("linknew");
            String linkOld=data.getStringExtra("linkold");
            for (int i=0;i<imagePaths.size();i++){
               if (linkOld.equals(imagePaths.get(i))){
                   imagePaths.set(i,linkNew);
               }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The old adapter is detached and released before a new one is built over the
                    // updated list, so the grid shows the replaced image.
                    gridView.setAdapter(null);
                    adapter.release();

                    gridView.invalidateViews();
                    adapter = new ChangeGridAdapter(GridChangeActivity.this, imagePaths, 3);
                    gridView.setAdapter(adapter);
                }
            });
        }
    }
    public void makeSlideshow() {
        // At least two photos are needed; with one or none only a toast is shown and the dialog
        // stays open.
        if(imagePaths.size() > 1) {
            new SlideshowTask().execute();
        } else {
            Toast.makeText(this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
        }
    }
    public class SlideshowTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return prepareImages(params);
        }

        /**
         * Runs on the main thread. prepareImages returns null both on success and after an early
         * "Can't pick" exit, so encoding is attempted either way.
         */
        protected void onPostExecute(Void param) {
            encodeVideo(param);
        }

        protected void encodeVideo(Void param) {
            super.onPostExecute(param);

            String imageInputPath = AppPaths.getInputImagePattern();
            final String outputPath = AppPaths.getOutputTempFile("temp_basic1.mp4");
            // The command is split on single spaces, so neither path may contain a space. It
            // encodes mpeg4 at quality 1, 13 output frames per second, scaled to 480x480.
            String command = "-framerate 1/" + duration + " -start_number 0 -i " + imageInputPath + " -vcodec mpeg4 -q:v 1 -r 13 -preset ultrafast -pix_fmt yuv420p -vf scale=480x480 " + outputPath;

            String[] cmdSlideImages = command.split(" ");
            ArrayList<String[]> ffmpegCommands = new ArrayList<String[]>();
            ffmpegCommands.add(cmdSlideImages);

            runFfmpegCommands(0, ffmpegCommands, outputPath);
        }

        protected Void prepareImages(Void... params) {
            // Caps the decode target at 1080, e.g. width 1440 gives 1080 and 720 stays 720.
            int screenScale = MenuActivity.screenWidth > 1080 ? 1080 : MenuActivity.screenWidth;
            File fileOutput = new File(AppPaths.getOutputTempDir());
            // Old output is removed first, so a file left by an earlier run cannot pass the
            // fileExists check in onFinish.
            MediaUtils.deleteRecursively(fileOutput);

            File fileImages = new File(AppPaths.getInputImageDir());
            MediaUtils.deleteRecursively(fileImages);
            Bitmap bitmap = null;
            // a toast is shown from the main thread, not this worker
            final Runnable cantPick = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GridChangeActivity.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                }
            };
            for (int i = 0; i < imagePaths.size(); i++) {
                String path = imagePaths.get(i);
                bitmap = MediaUtils.decodeSampledBitmap(path, screenScale);
                // Paths containing "basic" are cropped to a square and scaled to 480x480, and any
                // null along the way stops the whole loop. Other paths are saved as decoded, and
                // ones that fail to decode are skipped.
                if(path.contains("basic")) {

                    if(bitmap == null) {

                        runOnUiThread(cantPick);
                        return null;
                    }

                    Bitmap tempBitmap = MediaUtils.cropToSquare(bitmap);

                    if(tempBitmap == null) {
                        runOnUiThread(cantPick);
                        return null;
                    }

                    Bitmap scaleBitmap = MediaUtils.scaleBitmap(tempBitmap, 480, 480);

                    if(scaleBitmap == null) {
                        runOnUiThread(cantPick);
                        return null;
                    }
                    // Files are numbered from i + 1, so the first photo is saved as 1 plus the
                    // configured extension.
                    saveBitmap(scaleBitmap, i + 1, AppPaths.getInputImageDir());
                } else if (bitmap != null){
                    saveBitmap(bitmap, i + 1, AppPaths.getInputImageDir());
                }
            }
            // The source folder the grid read from is deleted here, then the directories are
            // recreated and the "image" assets are copied into the input folder; copy errors are
            // ignored.
            MediaUtils.deleteRecursively(new File(AppPaths.getImageTempDir()));
            AppPaths.createAppDirectories();
            try	{
                BitmapUtil.copyAssetsDir(GridChangeActivity.this,getAssets(),"image",AppPaths.getInputImageDir());
            } catch(Exception e) {

            }
            return null;
        }
    }
    /**
     * Writes the bitmap as JPEG at quality 100, asks the media scanner to index it, then recycles
     * the bitmap, so callers must not use it afterwards. Returns the file path, or "" if writing
     * throws.
     */
    public String saveBitmap(Bitmap bitmap, int count, String path) {
        AppPaths.createAppDirectories();

        File fileOutput = new File(path);
        File dst = new File(fileOutput,  count + AppConfig.imageExtension);

        try {
            FileOutputStream out = new FileOutputStream(dst);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            scanMediaFile(dst.toString());
            MediaUtils.recycleBitmap(bitmap);
            return dst.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public void scanMediaFile(String path) {//def GIẢ SỬ PATH LÀ PATH FILE CHỨ KO PHẢI FILE

        // From KitKat the single file is scanned; older versions get a media-mounted broadcast for
        // all external storage.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(path));
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        }
        else this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }
    /**
     * Runs commands.get(index); when it finishes, onFinish either starts the next one or, after
     * the last, opens the editor. FfmpegLoader.getInstance is called before its static ffmpeg
     * field is used.
     */
    private void runFfmpegCommands(final int index, final ArrayList<String[]> commands, final String outputPath) {
        final int next = index + 1;

        try	{
            FfmpegLoader.getInstance(this);
            FfmpegLoader.ffmpeg.execute(commands.get(index), new FFmpegExecuteResponseHandler() {
                @Override
                public void onProgress(String s) {
                    Log.d("TAG", "Started command : ffmpeg "+s);
                    // Shows ffmpeg's latest output line in the dialog.
                    progressDialog.setMessage("Processing\n"+s);
                }

                @Override
                public void onFinish() {
                    // next equal to size means the last command has finished; with the single
                    // command built here, index 0 gives next 1, which equals size 1.
                    if(next == commands.size()) {
                        try	{
                            if(progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch(Exception e) {

                        } finally {
                            // Clearing the field lets a later tap on Next pass its guard.
                            progressDialog = null;
                        }
                        // A missing output file ends the flow with the dialog closed and no editor
                        // opened.
                        if (!MediaUtils.fileExists(outputPath)) {
                            return; // ffmpeg made no slideshow, e.g. from a photo that couldn't be read
                        }
                        //shortcut to play video
                        Intent intent = new Intent(GridChangeActivity.this, EditVideoActivity.class);
                        intent.putExtra("KEY_LINK_VIDEO", outputPath);
                        intent.putExtra("KEY_DURATION", duration);
                        startActivity(intent);
                    } else {
                        runFfmpegCommands(next, commands, outputPath);
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String input) {

                }

                @Override
                public void onFailure(String input) {


                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Another ffmpeg command is still running, so this run is dropped with a toast.
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(this, "Can't process video", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves drag mode and only closes the screen when not dragging.
        if(gridView.isEditMode()) {
            gridView.stopEditMode();
        } else {
            super.onBackPressed();
        }
    }

}

/*
 * Lets the user browse external storage and pick an audio file, then returns its path and name to
 * the caller. Tapping the path bar or pressing back moves up one directory, and tapping a folder
 * in the list moves into it. Each move clears the shared file list and starts a ScanDirectoryTask,
 * which lists the directory in the background and hands entries one at a time to the UI thread for
 * the adapter. The current directory is static, so a later instance reopens the last folder
 * visited if it still exists. Picking a supported audio file sets RESULT_OK with link_audio and
 * name_audio, then finishes.
 */
package com.elvitec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitec.bitmaputil.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public class ScanMusicActivity extends Activity {

	//Screen info
	public static int screenWidth;
	public static int screenHeight;
	
	TextView pathLabel;
	FrameLayout rootLayout;
	/**
	 * Entries of the folder on screen; ScanDirectoryTask appends to it on the UI thread, and the
	 * adapter and click handler read it.
	 */
	ArrayList<File> files = new ArrayList<File>();
	FolderAdapter fileAdapter;
	File rootDirectory;
	/**
	 * Static so it outlives the activity; setupFileList falls back to the storage root when it is
	 * null or no longer exists.
	 */
	static File currentDirectory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.scan_music);
		
		//Fill content
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		rootLayout = findViewById(R.id.layout_root);
		
		setupHeader();
		setupFileList();
		
	}

	public void setupHeader(){
		//Header Background
		FrameLayout headerBg = MediaUtils.createCenteredFrameLayout(this, 0, -screenHeight/2 + screenHeight/36, screenWidth, screenHeight/18);
		headerBg.setBackgroundColor(Color.parseColor("#282828"));
		rootLayout.addView(headerBg);
		
		
		//Path bar background
		FrameLayout footerBg = MediaUtils.createCenteredFrameLayout(this, 0, -screenHeight/2 + screenHeight/18 + screenHeight/30, screenWidth, screenHeight/15);
		footerBg.setBackgroundColor(Color.parseColor("#dde7eb"));
		rootLayout.addView(footerBg);
		
		//ROOT PATH
		pathLabel = MediaUtils.createCenteredTextView(this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pathLabel.setTextColor(Color.parseColor("#7f8688"));
		pathLabel.setTextSize(18);
		footerBg.addView(pathLabel);
		
		//Go up one directory, or close at the root directory
		footerBg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						//Set color background
						footerBg.setBackgroundColor(Color.parseColor("#d6f893"));
						break;
						
					case MotionEvent.ACTION_UP:
						//Set color background
						footerBg.setBackgroundColor(Color.parseColor("#dde7eb"));
						
							//Don't go upper at root directory
							if (rootDirectory.getPath().equals(currentDirectory.getPath()))
								finish();
							else {
								//Parent directory
								File parentDirectory = currentDirectory.getParentFile();
								
								//Clear old array
								files.clear();
								fileAdapter.notifyDataSetChanged();
								
								// currentDirectory is set right after execute, still inside this
								// UI-thread callback; progress updates run later on the UI thread,
								// so they see the new folder and pass the task's directory check.
								new ScanDirectoryTask(parentDirectory).execute();			
								
								currentDirectory = parentDirectory;
								pathLabel.setText(currentDirectory.getPath());
							}						
						
						break;
						
					default:
						break;
				}
				
				// Returning true consumes the gesture, which is what lets ACTION_UP reach this
				// listener after ACTION_DOWN.
				return true;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
			// Same navigation as releasing the path bar, except that at the root the default back
			// behaviour runs.
			if (rootDirectory.getPath().equals(currentDirectory.getPath()))
				super.onBackPressed();
			else {
				//Parent directory
				File parentDirectory = currentDirectory.getParentFile();
				
				//Clear old array
				files.clear();
				fileAdapter.notifyDataSetChanged();
				
				new ScanDirectoryTask(parentDirectory).execute();			
				
				currentDirectory = parentDirectory;
				pathLabel.setText(currentDirectory.getPath());
			}
	}
	
	public void setupFileList(){
		ListView listView = new ListView(this);
		// The list takes the height left after both bars: 1920 - 106 - 128 = 1686 px on a 1920 px
		// tall screen.
		FrameLayout.LayoutParams listViewParams = new FrameLayout.LayoutParams(screenWidth*1, screenHeight - screenHeight/18 - screenHeight/15);
		listViewParams.gravity = Gravity.CENTER;
		listViewParams.topMargin = (int) (0.06*screenHeight);
		listView.setLayoutParams(listViewParams);
		rootLayout.addView(listView);
		
		//Real Root directory
		rootDirectory = new File(Environment.getExternalStorageDirectory().getPath());
		
		//Check if currentDirectory is null
		if (currentDirectory == null){
			currentDirectory = rootDirectory;
		} else {
			//Check if currentDirectory is exist now
			if (!MediaUtils.fileExists(currentDirectory.getPath())){
				currentDirectory = rootDirectory;
			}
		}
		
		//Set path
		pathLabel.setText(currentDirectory.getPath());
		
		fileAdapter = new FolderAdapter(this, files, true);
		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//Check if directory -> Scan sub directory
				if (files.get(position).isDirectory()){
					
					currentDirectory = files.get(position);
					files.clear();
					fileAdapter.notifyDataSetChanged();
					
					new ScanDirectoryTask(currentDirectory).execute();			
					
					pathLabel.setText(currentDirectory.getPath());
				} 
				//Item is a file
				else {
					
					currentDirectory = files.get(position).getParentFile();
					//Check supported audio format
					String fileName = files.get(position).getName().toLowerCase();
					// The test looks for substrings in the lowercased name, so Song.MP3 passes as
					// song.mp3; any other name only shows a toast and keeps the picker open.
					if ((fileName.contains(".mp3")) || (fileName.contains(".aac")) || (fileName.contains(".m4a")) || 
							(fileName.contains(".3gp")) || (fileName.contains(".ogg")) || (fileName.contains(".wav"))){
						
						Intent intent = new Intent();
						intent.putExtra("link_audio", files.get(position).getPath());
						intent.putExtra("name_audio", files.get(position).getName());
						setResult(RESULT_OK, intent);
						finish();
						
					} 
					//Don't support
					else {
						Toast.makeText(ScanMusicActivity.this, "Don't support format", Toast.LENGTH_SHORT).show();
						
					}
				}
			}
		});
		
		//Scan List Of folder		
		new ScanDirectoryTask(currentDirectory).execute();
		
	}
	
	/**
	 * Lists one directory and publishes each entry separately, so the list grows as entries
	 * arrive; the directory comes from the constructor, and the execute arguments are not used.
	 */
	public class ScanDirectoryTask extends AsyncTask<File, File, Void> {
		File directory;
		public ScanDirectoryTask(File directory) {
			this.directory = directory;
		}

		@Override
		protected void onProgressUpdate(File... values) {
			addFileToList(values);
		}

		protected void addFileToList(File... values) {
			super.onProgressUpdate(values);
			if (!directory.equals(currentDirectory)) return; // a folder left before its scan ended
			files.add(values[0]);
			fileAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(File... params) {
			File[] listFile = directory.listFiles();
			// listFiles returns null when the directory can't be read; then nothing is published
			// and the list stays empty.
			if (listFile != null && listFile.length > 0) {
				for (int i = 0; i < listFile.length; i++) {
					publishProgress(listFile[i]);
				}
			}
			return null;
		}
	}

}

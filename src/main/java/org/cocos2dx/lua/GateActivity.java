/*
 * On first launch, unpacks a zip archive from the app's assets into the app's private files
 * directory on a background thread. A handler on the UI thread turns that thread's messages into a
 * progress bar and a percentage text. When the archive is done, or the asset can't be opened, a
 * marker file is written and this activity hands over to Cocos2dxActivity. If the marker already
 * holds data, extraction is skipped.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tmgp.sccq.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GateActivity extends Activity{

	private ProgressBar mZipProgBar;
	private TextView mZipProgText;
	private String mResourceName = "LC_apk_resource.zip";
	private String mGameRootPath;
	private String mVersionFilePath;
	/**
	 * Progress bar scale; a range of 10000 lets the text show percentages to two decimals.
	 */
	private int mProgressMax = 10000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gate);
		
		// Set before anything else so StorageUtil has a context from its static field.
		StorageUtil.context = this;
		 mGameRootPath = getFilesDir().getAbsolutePath();
		 // a non-empty Version file marks the bundled resources as already extracted
		 mVersionFilePath = mGameRootPath + "/Version";
		 
		
		mZipProgBar = findViewById(R.id.zipProgressBar);
		mZipProgText = findViewById(R.id.zipProgressText);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		File versionfile = new File(mVersionFilePath);
		// Any non-zero length counts, so a marker from any earlier run skips extraction.
		if(versionfile.exists() && versionfile.length() != 0) {
			jumpToMainActivity();
		} else {
			InputStream apkres = null;
			try {
				 apkres = this.getResources().getAssets().open(mResourceName);
			} catch (IOException e) {
				Log.d("error","get apk resource failed");
				// Without the asset the game starts unextracted; apkres stays null, so no worker
				// thread is started.
				jumpToMainActivity();
			}
			if(apkres != null) {
				
				final ZipInputStream zf = new ZipInputStream(apkres);
				// Extraction runs off the UI thread; a failure posts code 3, which leaves the
				// error text on screen and stays on this activity.
				Thread thread = new Thread(){
					@Override
					public void run(){
						try {
							unzip(zf, mGameRootPath);
						} catch (Exception e) {
							e.printStackTrace();
							mZiphandler.sendMessage(Message.obtain(mZiphandler, 3, e.getMessage()));
						}
					}
				};
				thread.start();
			}
		}
	}

	private void jumpToMainActivity() {
		File versionfile = new File(mVersionFilePath);

		if (!versionfile.getParentFile().exists()) {

			versionfile.getParentFile().mkdirs();
		}
		try {
			versionfile.createNewFile();
			// Opened in append mode, so each call grows the file; only its non-zero length matters
			// to the check in onCreate.
			FileWriter fw = new FileWriter(mVersionFilePath, true);
			PrintWriter pw = new PrintWriter(fw);
			pw.append("aaaaaa");
			pw.flush();
			pw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, Cocos2dxActivity.class);
		// Finishing first keeps this screen out of the back stack, so Back does not return to it.
		finish();
		startActivity(intent);
	}
	/**
	 * Message codes: 0 starts extraction, 1 means one more entry is done (arg1 is the running
	 * count), 2 means the archive is finished, and 3 means it failed (obj is the error text).
	 */
	private Handler mZiphandler = new Handler() {
		   
	    
	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	if(!Thread.currentThread().isInterrupted()){
		        switch (msg.what){
		        case 0:
		        	
		        	mZipProgText.setText("正在安装 " + 0 +" % ");
		        	mZipProgBar.setMax(mProgressMax);
		        	break;
		        	
		        case 1:
		        	
		        	int cur = msg.arg1;
		        	// Below 70% (7000 units) each entry is worth ten units, so entry 350 shows
		        	// 3500, which is 35.00%.
		        	float per = (float)mZipProgBar.getProgress() / mProgressMax;
		        	if(per > 0.7) {
		        		// Past 70% each entry adds one unit to the current bar value, whatever the
		        		// count; for example 7010 becomes 7011.
		        		cur = mZipProgBar.getProgress() + 1;
		        	} else {
		        		cur = 10 * cur;
		        	}

		        	// Turns units into a percentage: 3500 / 10000 * 100 = 35.00.
		        	per = ((float)cur / mProgressMax)*100;

		        	mZipProgText.setText("正在安装 " + String.format("%.2f", per) +" % ");
		        	mZipProgBar.setProgress(cur);
		        	break;
		        case 2:
		        	mZipProgText.setText("正在安装  100%");
		        	mZipProgBar.setProgress(mProgressMax);
		        	jumpToMainActivity();
		        	break;
		        case 3:
		        	mZipProgText.setText((String)msg.obj);
		        	break;
		        }
	    	}
	    	
	    }
	
	};
	/**
	 * Reads entries one after another and writes each under outputDirectory by its entry name. It
	 * posts code 0 first, code 1 after each entry and code 2 at the end.
	 */
	public void unzip(ZipInputStream inputStream, String outputDirectory) throws Exception {
		FileOutputStream outputStream = null;
		
		 Message msg = Message.obtain();
	     msg.what = 0;
	     mZiphandler.sendMessage(msg);
	     int cur = 0;
	     
	     try {
	            
	     while (true) {
	          ZipEntry zipEntry = null;
	          String szName = "";
	         
	          try {
	            zipEntry = inputStream.getNextEntry();
	            if(zipEntry == null) {
	            	inputStream.close();
	            	msg = Message.obtain();
	            	msg.what = 2;
	            	mZiphandler.sendMessage(msg);
	            	break;
	            }
	            szName = zipEntry.getName();
	            
	            if (zipEntry.isDirectory()) {
	            	
	            	// Drops the trailing separator from directory names, turning "res/" into
	            	// "res".
	            	szName = szName.substring(0, szName.length() - 1);
	            	File folder = new File(outputDirectory + File.separator + szName);
	            	// Creates only the last level, so a parent directory must already exist from
	            	// an earlier entry.
	            	folder.mkdir();

	            } else {
	            	
	            	File file = new File(outputDirectory + File.separator + szName);
	            	// The file's parent directory must already exist, or this throws.
	            	file.createNewFile();
	            	outputStream = new FileOutputStream(file);
		            int len;
		            byte[] buffer = new byte[1024*10];
		            // read returns -1 at the end of the current entry, so this loop copies exactly
		            // one entry.
		            while ((len = inputStream.read(buffer)) != -1) {
		            	outputStream.write(buffer,0,len);
		            }
		            outputStream.close();
	            }
	            
	            Log.d("Unzip file","File Name = "+ szName);
	            msg = Message.obtain();
	            msg.what = 1;
	            // Directory and file entries both count.
	            msg.arg1 = ++cur;
	            mZiphandler.sendMessage(msg);
	            
	          } catch (IOException e) {
	            // The original error is replaced by a fixed message, which the handler displays.
	            throw new Exception("解压读取文件失败");
	          }catch (Exception e) {
		            throw new Exception("解压文件密码不正确");
		          }
	          
	         

	        }
	     } finally {
	        // Runs on every exit, including the normal end, where the stream was already closed.
	        inputStream.close();
	            
	        if(outputStream!=null){
	            outputStream.flush();
	            outputStream.close();
	        }
	        
	     }
		
	}
}

/*
 * An Android screen that shows a storage dashboard: onCreate fills RAM and internal-storage gauges
 * right away, then posts a background scan that counts images, videos, audio, APK and document
 * files and the items under the Downloads folder. The scan stores its results in activity fields
 * from the worker thread, and onPostExecute copies them into the tile labels on the UI thread.
 * Each tile except the junk one opens its category screen and finishes this one. Back, the back
 * arrow and onDestroy cancel a pending scan, and mTaskScan both tracks the running scan and stops
 * a second one from starting.
 */
package com.valdenor.pro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.entity.AudioModelExt;
import com.valdenor.entity.FileModelExt;
import com.valdenor.entity.ImageModelExt;
import com.valdenor.entity.VideoModelExt;
import com.valdenor.model.AudioModel;
import com.valdenor.model.FileModel;
import com.valdenor.model.ImageModel;
import com.valdenor.model.VideoModel;
import com.valdenor.service.AudioService;
import com.valdenor.service.FileService;
import com.valdenor.service.ImageService;
import com.valdenor.service.VideoService;
import com.valdenor.utilities.StorageUtils;
import com.valdenor.utilities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Serves as the single click listener for all nine category tiles; the back arrow uses its own
 * listener instead.
 */
public class Main_Storage_Activity extends Activity implements View.OnClickListener {

	private ImageView images, Audio, Videos, Docs, Apks, Downloads;
	private ImageView New_Files, Junk_File, Compressed;
	private ImageView Backarrow, logo;
	private TextView Image_Text, Audio_Text, Video_Text, Doc_Text, Apk_Text, Downloads_Text;
	private TextView total_internal_storage_used, internal_storage_used, ram_used, total_ram, Ram_percentage;
	private TextView Heading;
	private Utils mutils;
	/**
	 * These lists are filled only inside TaskScan.doInBackground, so they stay null until the
	 * first scan gets that far.
	 */
	private List<ImageModelExt> ImageList = null;
	private ImageService mImageService;
	private VideoService mVideoService = null;
	private List<VideoModelExt> VideoList = null;
	private AudioService mAudioService = null;
	private List<AudioModelExt> AudioList = null;
	private RelativeLayout ProgressBarLayout = null;
	private File dir;
	private String root;
	/**
	 * Extension filters and the files they match, both rebuilt on every scan.
	 */
	private String extensions_apk[], extensions_doc[];
	private List<File> flist, flist_doc;
	/**
	 * Counts and their label strings are written on the worker thread and read only in
	 * onPostExecute.
	 */
	private int image_count, video_count, audio_count, apk_count, doc_count;
	private String total_image_count, total_video_count, total_audio_count,
			total_apk_count, total_doc_count;
	private long totalMemory, freeMemory, usedMemory;
	/**
	 * internalStoragePercentage keeps only the value computed for the last entry of storageList.
	 */
	private double ram_percentage, internalStoragePercentage;
	private ProgressBar progressBar_ram, progressBar_internal;
	private Context mcontext;
	private ArrayList<String> storageList = null;
	/**
	 * Resolved once, when the activity instance is created, to the shared public Downloads folder.
	 */
	private File DownloadDirectory = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	/**
	 * Set by openFolder during the scan and shown on the Downloads tile.
	 */
	private int totalItems = 0;
	private FileService mFilesService = null;
	private String total, used;
	/**
	 * Non-null from the moment a scan is started until onPostExecute clears it; cancel calls and
	 * the start guard both rely on this.
	 */
	private TaskScan mTaskScan = null;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage);
		mcontext = this;

		Heading = (TextView) findViewById(R.id.heading);
		Backarrow = (ImageView) findViewById(R.id.backbtn);
		logo = (ImageView) findViewById(R.id.logo_img);

		Heading.setText("Storage");

		Backarrow.setOnClickListener(BackButtonClickListener);
		logo.setVisibility(View.GONE);

		mImageService = new ImageService(Main_Storage_Activity.this);
		mAudioService = new AudioService(Main_Storage_Activity.this);
		mVideoService = new VideoService(Main_Storage_Activity.this);
		mFilesService = new FileService(mcontext);

		images = (ImageView) findViewById(R.id.Images);
		Audio = (ImageView) findViewById(R.id.Audios);
		Videos = (ImageView) findViewById(R.id.Videos);
		Docs = (ImageView) findViewById(R.id.Docs);
		Apks = (ImageView) findViewById(R.id.Apk);
		Downloads = (ImageView) findViewById(R.id.Downloads);

		Image_Text = (TextView) findViewById(R.id.Image_Text);
		Audio_Text = (TextView) findViewById(R.id.Audio_Text);
		Video_Text = (TextView) findViewById(R.id.Video_Text);
		Doc_Text = (TextView) findViewById(R.id.Docs_Text);
		Apk_Text = (TextView) findViewById(R.id.Apk_Text);
		Downloads_Text = (TextView) findViewById(R.id.Downloads_Text);

		New_Files = (ImageView) findViewById(R.id.Newfiles);
		Junk_File = (ImageView) findViewById(R.id.Junkfiles);
		Compressed = (ImageView) findViewById(R.id.Compressed);

		ProgressBarLayout = (RelativeLayout) findViewById(R.id.ProgressBarLayout);
		progressBar_ram = (ProgressBar) findViewById(R.id.progressBar_ram);
		progressBar_internal = (ProgressBar) findViewById(R.id.progressBar_internal);
		ram_used = (TextView) findViewById(R.id.textView_ram_used);
		total_ram = (TextView) findViewById(R.id.textView_total_ram);
		internal_storage_used = (TextView) findViewById(R.id.textView_internal_used_storage);
		total_internal_storage_used = (TextView) findViewById(R.id.textView_total_internal_storage);
		Ram_percentage = (TextView) findViewById(R.id.ram_percent_txtview);

		mutils = new Utils(mcontext);

		images.setOnClickListener(this);
		Audio.setOnClickListener(this);
		Videos.setOnClickListener(this);
		Docs.setOnClickListener(this);
		Apks.setOnClickListener(this);
		Downloads.setOnClickListener(this);
		New_Files.setOnClickListener(this);
		Junk_File.setOnClickListener(this);
		Compressed.setOnClickListener(this);

		/**
		 * this is to scan all count of files from sd card through
		 * AsyncTask
		 */
		new Handler().postDelayed(new Runnable() {
			// The runnable runs on the main looper only after onCreate has returned, so the gauges
			// below are set before the scan begins.
			@Override
			public void run() {
				// Starts a scan only if none is recorded.
				if (mTaskScan == null) {
					mTaskScan = new TaskScan();
					mTaskScan.execute();
				}
				
			}
		}, 50);
		

		// Getting internal_storage_used and total_internal_storage_size

		storageList = StorageUtils.getInternalStorageLocation();
		if (storageList != null) {

			// Each pass overwrites total, used and the percentage, so with several locations the
			// labels and bar reflect the last one.
			for (int i = 0; i < storageList.size(); i++) {
				String storage = storageList.get(i);

				total = mutils.getTotalInternalMemorySize(storage);

				used = mutils.getusedInternalMemorySize(storage);
				// Only the number before the first space is kept, e.g. "12.5 GB" gives 12.5.
				String[] used_split = used.split(" ");
				String used_value = used_split[0];

				double d_used_value = Double.parseDouble(used_value);
				// Multiplying before dividing turns the ratio into a percentage: used 12.5 and
				// total 50.0 give 1250 / 50.0 = 25.0.
				d_used_value = d_used_value * 100;

				String[] total_split = total.split(" ");
				String total_value = total_split[0];

				double d_total_value = Double.parseDouble(total_value);
				internalStoragePercentage = d_used_value / d_total_value;

			}
		}

		ActivityManager actManager = (ActivityManager) mcontext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		totalMemory = memInfo.totalMem;
		freeMemory = memInfo.availMem;
		usedMemory = totalMemory - freeMemory;
		// The division is done in long arithmetic before widening, so the fraction is dropped: 3
		// GB used of 8 GB gives 300 / 8 = 37, shown as "37.0%".
		ram_percentage = usedMemory * 100 / totalMemory;
		progressBar_ram.setProgress((int) ram_percentage);
		// The cast truncates, e.g. 25.9 becomes 25.
		progressBar_internal.setProgress((int) internalStoragePercentage);

		ram_used.setText(mutils.bytesToHuman_all(usedMemory));
		total_ram.setText("/" + mutils.bytesToHuman_all(totalMemory));
		internal_storage_used.setText(used);
		total_internal_storage_used.setText("/" + total);
		Ram_percentage.setText(ram_percentage + "%");

	}

	/**
	 * Counts every file the service finds under the folder and its subfolders, and stores the
	 * count in totalItems. It is called from the worker thread. totalItems is reset first, so a
	 * null or empty result leaves 0.
	 */
	public void openFolder(File file) {
		totalItems = 0;
		List<FileModel> list = mFilesService.getAllFilesByDirAndSubDir(file
				.getPath());
		if (list != null && list.size() > 0) {
			List<FileModelExt> fileList = FileModelExt.transList(list);
			if (fileList.size() > 0) {
				totalItems = fileList.size();
			}
		}

	}

	/* Back Button--- Click Listener */
	private android.view.View.OnClickListener BackButtonClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BacktoMainActivity();
		}
	};

	/**
	 * Every tile except Junkfiles starts its screen and then finishes this one, which fires
	 * onDestroy and cancels any running scan.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.Images:
			Intent Imageintent = new Intent(Main_Storage_Activity.this,
					StorageImage_Activity.class);
			startActivity(Imageintent);
			finish();
			break;

		case R.id.Audios:

			Intent Audiointent = new Intent(Main_Storage_Activity.this,
					StorageAudio_Activity.class);
			startActivity(Audiointent);
			finish();
			break;

		case R.id.Videos:
			Intent Videointent = new Intent(Main_Storage_Activity.this,
					StorageVideo_Activity.class);
			startActivity(Videointent);
			finish();
			break;

		case R.id.Docs:
			Intent Docsintent = new Intent(Main_Storage_Activity.this,
					StorageDocs_Activity.class);
			startActivity(Docsintent);
			finish();
			break;

		case R.id.Apk:
			Intent apkintent = new Intent(Main_Storage_Activity.this,
					ApkFiles_Activity.class);
			startActivity(apkintent);
			finish();
			break;

		case R.id.Downloads:
			Intent downloadintent = new Intent(Main_Storage_Activity.this,
					StorageDownload_Activity.class);
			startActivity(downloadintent);
			finish();
			break;

		case R.id.Newfiles:
			Intent newfiles_intent = new Intent(Main_Storage_Activity.this,
					StorageNew_FilesActivity.class);
			startActivity(newfiles_intent);
			finish();
			break;

		// The junk-files tile has no action.
		case R.id.Junkfiles:

			break;

		case R.id.Compressed:
			Intent compressed_intent = new Intent(Main_Storage_Activity.this,
					StorageCompresses_Activity.class);
			startActivity(compressed_intent);
			finish();
			break;

		}
	}

	/* Back Button ---onBackPressed--- Handler */
	@Override
	public void onBackPressed() {
		// BacktoMainActivity cancels the scan and finishes first; the superclass then handles the
		// back press as usual.
		BacktoMainActivity();
		super.onBackPressed();

	}

	/* Back to Main Activity --- Handler */
	private void BacktoMainActivity() {
		// cancel(true) may interrupt the worker thread. A cancelled AsyncTask skips onPostExecute,
		// so the tile labels keep their layout text.
		if (mTaskScan != null) {
			mTaskScan.cancel(true);
		}
		Main_Storage_Activity.this.finish();
	}

	@Override
	protected void onDestroy() {
		// A tile finishes this screen too, so the scan is cancelled here as well.
		if (mTaskScan != null) {
			mTaskScan.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Runs the file scan off the UI thread. The results go through the outer activity's fields,
	 * not through the task's result type.
	 */
	private class TaskScan extends AsyncTask<Void, Void, Void> {

		public TaskScan() {
		};

		@Override
		protected void onPreExecute() {
			// Shows the loading overlay until onPostExecute hides it.
			ProgressBarLayout.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The scan starts at the root of primary external storage. The APK and document
			// searches walk every subfolder.
			root = Environment.getExternalStorageDirectory().toString();

			if (root != null) {
				dir = new File(root);
				if(dir!=null){
				extensions_apk = new String[] { "apk" };
				// Commons IO matches these suffixes case-sensitively, so a file named "REPORT.PDF"
				// is not counted.
				extensions_doc = new String[] { "pdf", "doc", "txt" };

				flist = (List<File>) FileUtils.listFiles(dir, extensions_apk,
						true);
				flist_doc = (List<File>) FileUtils.listFiles(dir,
						extensions_doc, true);
				// Images, videos and audio come from their services, not from the folder walk
				// above.
				ImageList = ImageModelExt
						.transList((List<ImageModel>) mImageService.getList());
				VideoList = VideoModelExt
						.transList((List<VideoModel>) mVideoService.getList());
				AudioList = AudioModelExt
						.transList((List<AudioModel>) mAudioService.getList());

				// Fills totalItems for the Downloads tile.
				openFolder(DownloadDirectory);
				image_count = ImageList.size();
				video_count = VideoList.size();
				audio_count = AudioList.size();
				apk_count = flist.size();
				doc_count = flist_doc.size();

				// Labels are built here and only applied to views later, on the UI thread.
				total_image_count = "Images (" + image_count + ")";
				total_video_count = "Videos (" + video_count + ")";
				total_audio_count = "Audios (" + audio_count + ")";
				total_apk_count = "Apks (" + apk_count + ")";
				total_doc_count = "Docs (" + doc_count + ")";
				
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing the field lets a later start proceed, and leaves nothing for onDestroy to
			// cancel.
			mTaskScan = null;
			// Each view is checked before use, so a missing layout view is skipped instead of
			// throwing.
			if(ProgressBarLayout!=null){
			ProgressBarLayout.setVisibility(View.GONE);
			}

			if(Image_Text!=null){
				Image_Text.setText(total_image_count);
			}
			
			if(Video_Text!=null){
				Video_Text.setText(total_video_count);
			}
			
			if(Audio_Text!=null){
				Audio_Text.setText(total_audio_count);
			}
			
			if(Apk_Text!=null){
				Apk_Text.setText(total_apk_count);
			}
			
			if(Doc_Text!=null){
				Doc_Text.setText(total_doc_count);
			}
			
			if(Downloads_Text!=null){
				Downloads_Text.setText("Downloads(" + totalItems + ")");
			}
		}

	}
	
}

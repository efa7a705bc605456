/*
 * Shows a settings screen with four fixed rows and runs a restore that renames suffixed files back
 * to their plain names. onCreate wires the header, the back button, the four media services and
 * the list adapter. ListAdapter fills each row by its position and routes clicks to the password,
 * security question, restore or help screens; every choice except restore finishes this activity.
 * RestoreOperationAsync walks the SD path for suffixed files, skips any path the services still
 * track, renames the rest, updates MediaStore and reports success or error in an AlertView.
 * mRestoreOperationAsyncObj holds the current task; a new restore click or onDestroy cancels it,
 * and dismissing the alert hides the progress overlay and clears it.
 */
package com.valdenor.pro;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdenor.data.HideAudio;
import com.valdenor.data.HideFile;
import com.valdenor.data.HideImage;
import com.valdenor.data.HideVideo;
import com.valdenor.service.AudioService;
import com.valdenor.service.FileService;
import com.valdenor.service.ImageService;
import com.valdenor.service.VideoService;
import com.valdenor.utilities.FileUtil;
import com.valdenor.utilities.MyConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SettingsView extends BaseActivity {
	
	private ImageView mBackButton=null;
	private TextView mHeading;
	private ImageView mSortbutton;
	/**
	 * Read from the "Encryption" extra and sent back unchanged to ProtectionView on leaving, so
	 * the caller's mode survives the round trip.
	 */
	private boolean mIsOpenedFromEncryptionView=false;
	private ListView mSettingsListView=null;
	private ListAdapter adapter=null;
	private RelativeLayout mProgressBarLayout=null;
	/**
	 * The current restore task, replaced on each restore click and cancelled in onDestroy; null
	 * when idle or after the result alert is dismissed.
	 */
	private RestoreOperationAsync mRestoreOperationAsyncObj=null;
	/**
	 * Files found by the latest scan; cleared at the start of each scan and only touched from
	 * doInBackground.
	 */
	private ArrayList<File> flist = new ArrayList<>();
	private AlertView alertView=null;
	private RelativeLayout mParentLayout=null;
	private AudioService mAudioService=null;
	private FileService mFilesService=null;
	private ImageService mImageService=null;
	private VideoService mVideoService=null;
	/**
	 * Set to this activity in onCreate; the restore task uses it for the content resolver and scan
	 * broadcasts.
	 */
	private Context context=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_view);
		context=this;

		mHeading=(TextView)findViewById(R.id.MainTopHeaderTextView);
		mSortbutton=(ImageView)findViewById(R.id.SortingButton);
		mSortbutton.setVisibility(View.GONE);
		mHeading.setText("Settings");
		mIsOpenedFromEncryptionView=getIntent().getBooleanExtra("Encryption", false);
		mParentLayout=(RelativeLayout)findViewById(R.id.ParentLayout);
		mBackButton=(ImageView)findViewById(R.id.BackButton);
		mBackButton.setOnClickListener(BackButtonClickListener);
		mAudioService = new AudioService(this);
		mVideoService = new VideoService(this);
		mImageService = new ImageService(this);
		mFilesService = new FileService(this);
		mProgressBarLayout=(RelativeLayout)findViewById(R.id.ProgressBarLayout);
		mSettingsListView=(ListView)findViewById(R.id.SettingsListView);
		adapter=new ListAdapter(this);
		mSettingsListView.setAdapter(adapter);
	}
	

	private OnClickListener BackButtonClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			BackButtonPressed();
		}
	};
	
	/**
	 * Leaves settings by starting ProtectionView with the same Encryption flag, then finishing so
	 * settings is not kept on the back stack.
	 */
	private void BackButtonPressed(){
		Intent intent=new Intent(SettingsView.this, ProtectionView.class);
		intent.putExtra("Encryption", mIsOpenedFromEncryptionView);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BackButtonPressed();
	}
	
	@Override
	protected void onDestroy() {
		// cancel(true) lets doInBackground stop at its next isCancelled check; onCancelled then
		// runs instead of onPostExecute, so no result alert is built for a destroyed activity.
		if(mRestoreOperationAsyncObj!=null){
			mRestoreOperationAsyncObj.cancel(true);
		}
		mRestoreOperationAsyncObj=null;
		super.onDestroy();
	}
	
	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	private static class ViewItemHolder {
		RelativeLayout parentLayout;
		TextView filename;
		TextView description;
	}
	
	
	private class ListAdapter extends BaseAdapter{
		
		private LayoutInflater inflater=null;
		private Context mContext=null;
		
		public ListAdapter(Context context) {
			mContext=context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Fixed count that must match the four position branches in getView and in the click
			// listener; a fifth row would get no text of its own and no action.
			return 4;
		}

		@Override
		public String getItem(int position) {
			// Rows carry no data item; their text and action come from the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewItemHolder holder;
			View view=convertView;
			// Only a freshly inflated row gets the click listener on its parent layout; recycled
			// rows keep the one they already have.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.settingslistview_adapter, null);
				holder = new ViewItemHolder();
				holder.parentLayout=(RelativeLayout)convertView.findViewById(R.id.SettingsRowParentLayout);
				holder.filename=(TextView)convertView.findViewById(R.id.SettingsRowItemTitle);
				holder.description=(TextView)convertView.findViewById(R.id.SettingsRowItemDescription);
				holder.parentLayout.setOnClickListener(clickListener);
				view=convertView;  
				view.setTag(holder);
			}
			else{
				holder=(ViewItemHolder)convertView.getTag();
			}
			if(holder.filename!=null){
				if(position==0){
					holder.filename.setText("Change Password");
				}
				else if(position==1){
					holder.filename.setText("Change Security QA");
				}
				else if(position==2){
					holder.filename.setText("Restore");
				}
				else if(position==3){
					holder.filename.setText("Help");
				}
			}
			if(holder.description!=null){
				if(position==0){
					holder.description.setText("Change your password or switch between pattern/PIN password type.");
				}
				else if(position==1){
					holder.description.setText("Change your security answer used for resetting password in case you forgot password.");
				}
				else if(position==2){
					holder.description.setText("Restore all encrypted files which you have done while uninstalling/reinstalling Nexora app.");
				}
				else if(position==3){
					holder.description.setText("Go through the guide and learn how to use Protection of Nexora app.");
				}
			}
			return view;
		}
		private OnClickListener clickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clicked view is the row's parent layout, and the ListView maps it back to
				// its adapter position, so a tap on the third row gives 2 and starts a restore.
				int pos = mSettingsListView.getPositionForView(v);
				if(pos==0){
					Intent intent=new Intent(mContext, LockScreen.class);
					intent.putExtra("Resetting", true);
					intent.putExtra("CalledFromSettings", true);
					startActivity(intent);
					finish();
				}
				else if(pos==1){
					Intent intent=new Intent(mContext, QuestionActivity.class);
					intent.putExtra("CalledFromSettings", true);
					startActivity(intent);
					finish();
				}
				else if(pos==2){
					// A running restore is cancelled before the new one replaces it; since the
					// field then points at the new task, the old task's onCancelled leaves the
					// progress overlay alone.
					if(mRestoreOperationAsyncObj!=null){
						mRestoreOperationAsyncObj.cancel(true);
					}
					mRestoreOperationAsyncObj=null;
					mRestoreOperationAsyncObj=new RestoreOperationAsync();
					mRestoreOperationAsyncObj.execute();
				}
				else if(pos==3){
					Intent intent=new Intent(mContext, HelpActivity.class);
					intent.putExtra("CalledFromSettings", true);
					startActivity(intent);
					finish();
				}
			}
			
		};
	}	
	
	private class RestoreOperationAsync extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			// Shown here and hidden only when the result alert is dismissed or the current task is
			// cancelled.
			mProgressBarLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				// A null SD path falls through to the final return false, which onPostExecute
				// reports as an error.
				String path=FileUtil.getSDPath();
				if(path!=null){
					File file = new File(path);
					String suffix=MyConstants.getSuffix();
					String modifiedSuffix=suffix;
					// listFiles takes extensions without the dot, so a suffix such as ".abc"
					// becomes "abc"; the pattern "." in replaceFirst matches any character, here
					// the leading dot already checked.
					if(modifiedSuffix.startsWith(".")){
						modifiedSuffix=modifiedSuffix.replaceFirst(".", "");
					}
					String[] extensions = new String[] {modifiedSuffix};
					flist.clear();
					// Recursive walk below the SD path; an empty result also ends at return false
					// and shows the error alert.
					flist.addAll(FileUtils.listFiles(file, extensions, true));
					if(flist.size()>0){

						// Loaded once before the loop so each found file is compared against
						// in-memory lists instead of querying the services per file.
						List<HideAudio> hidden_audios = mAudioService.getHideAudios(SharedUtil.GROUP_ID);
						List<HideFile> hidden_files = mFilesService.getHideFiles(SharedUtil.GROUP_ID);
						List<HideImage> hidden_images = mImageService.getHideImages(SharedUtil.GROUP_ID);
						List<HideVideo> hidden_videos = mVideoService.getHideVideos(SharedUtil.GROUP_ID);
						boolean restored=true;
						for(int i=0; i<flist.size(); i++){
							// Checked before each file so a cancel takes effect between renames.
							if(isCancelled())
								return false;
							File f=flist.get(i);
							// True when the path matches a tracked hidden item; matching ignores
							// case and stops at the first hit.
							boolean isStillHidden=false;
							if(f!=null){
								String filePath=f.getPath();

								// Files still tracked as hidden by the app are left encrypted
								if(hidden_audios!=null && hidden_audios.size()>0)
									for(int i1=0; i1<hidden_audios.size(); i1++){
										String s=hidden_audios.get(i1).getNewPathUrl();
										if(filePath.equalsIgnoreCase(s)){
											isStillHidden=true;
											break;
										}
									}
								// Audio, file, image and video lists are checked in that order,
								// each only when the earlier ones had no match.
								if(isStillHidden){
									continue;
								}
								else{
									if(hidden_files!=null && hidden_files.size()>0)
										for(int i2=0; i2<hidden_files.size(); i2++){
											String s=hidden_files.get(i2).getNewPathUrl();
											if(filePath.equalsIgnoreCase(s)){
												isStillHidden=true;
												break;
											}
										}	
									if(isStillHidden)
										continue;
									else{

										if(hidden_images!=null && hidden_images.size()>0)
											for(int i3=0; i3<hidden_images.size(); i3++){
												String s=hidden_images.get(i3).getNewPathUrl();
												if(filePath.equalsIgnoreCase(s)){
													isStillHidden=true;
													break;
												}
											}
										if(isStillHidden)	
											continue;
										else{

											if(hidden_videos!=null && hidden_videos.size()>0)
												for(int i4=0; i4<hidden_videos.size(); i4++){
													String s=hidden_videos.get(i4).getNewPathUrl();
													if(filePath.equalsIgnoreCase(s)){
														isStillHidden=true;
														break;
													}
												}
											if(isStillHidden)	
												continue;
										}
									}
								}

								File fileDelete=f;
								String mimeType=null;
								String str = f.getName();
								// Removes every occurrence of the suffix, then one leading dot:
								// ".photo.jpg.abc" with suffix ".abc" becomes ".photo.jpg" and
								// then "photo.jpg".
								str = str.replace(suffix, "");
								if(str.startsWith(".")){
									str=str.replaceFirst(".", "");
								}
								File restoredFile= new File(f.getParent(),str);
								// The type is taken from the restored name, so the file's own
								// extension decides which media table is cleaned.
								mimeType=getMimeType(Uri.fromFile(restoredFile));
								// File objects are immutable paths, so after the rename fileDelete
								// still names the old suffixed file; the MediaStore rows removed
								// below are for that old path, and only restoredFile is rescanned. A taken
								// name, which the rename would overwrite, or a failed rename leaves
								// the file hidden and the user sees the error alert.
								if(restoredFile.exists() || !fileDelete.renameTo(restoredFile)){
									restored=false;
									continue;
								}
								// Only image, audio and video types delete old MediaStore rows,
								// but any type found is rescanned; a null type skips both.
								if(mimeType!=null){
									if(mimeType.contains("image/")){
										removeImagesMedia(fileDelete);
									}
									else if(mimeType.contains("audio/")){
										removeAudioMedia(fileDelete);
									}
									else if(mimeType.contains("video/")){
										removeVideoMedia(fileDelete);
									}
									addMedia(restoredFile);
								}
							}
						}
						// True once the list was non-empty and every untracked file was renamed
						// back, even if every file was skipped as still hidden.
						return restored;
					}
				}
			}catch(Exception e){
				// Any exception from the services, the file walk or MediaStore is reported as a
				// failed restore.
				System.out.println("Exception : " + e);
				return false;
			}
			return false;
		}
		public void addMedia(File file){
			// Asks the media scanner to index the restored file under its plain name.
			Intent updateSdCardInfoIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			updateSdCardInfoIntent.setData(uri);
			context.sendBroadcast(updateSdCardInfoIntent);
		}
		/**
		 * Deletes the image row whose DATA column equals the given absolute path; the video and
		 * audio methods below do the same for their own tables.
		 */
		private void removeImagesMedia(File f) {
			ContentResolver contentResolver = context.getContentResolver();
			Uri EXTERNALCONTENTURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String where = MediaStore.Images.Media.DATA + "=?";
			String[] selectionArgs = new String[] { f.getAbsolutePath() };
			contentResolver.delete(EXTERNALCONTENTURI, where, selectionArgs);
		}
		private void removeVideoMedia(File f) {
			ContentResolver contentResolver = context.getContentResolver();
			Uri EXTERNALCONTENTURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String where = MediaStore.Video.Media.DATA + "=?";
			String[] selectionArgs = new String[] { f.getAbsolutePath() };
			contentResolver.delete(EXTERNALCONTENTURI, where, selectionArgs);
		}
		private void removeAudioMedia(File f) {
			ContentResolver contentResolver = context.getContentResolver();
			Uri EXTERNALCONTENTURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String where = MediaStore.Audio.Media.DATA + "=?";
			String[] selectionArgs = new String[] { f.getAbsolutePath() };
			contentResolver.delete(EXTERNALCONTENTURI, where, selectionArgs);
		}

		public String getMimeType(Uri uri) {
			String mimeType = null;
			// Uri.fromFile gives the file scheme, so restore always takes the extension branch;
			// only content URIs ask the resolver.
			if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
				ContentResolver cr = context.getContentResolver();
				mimeType = cr.getType(uri);
			} else {
				String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
						.toString());
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						fileExtension.toLowerCase());
			}
			return mimeType;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress overlay stays up behind either alert; each alert's button hides it and
			// clears the task field so another restore can begin.
			if(result==false){
				alertView=new AlertView(getApplicationContext(), mParentLayout, "Error", "Error occurred while restoring.", true);
				alertView.alertCancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertView.cancelButtonClickListener();
						mProgressBarLayout.setVisibility(View.GONE);
						mRestoreOperationAsyncObj=null;
					}
				});
			}
			else{
				alertView=new AlertView(getApplicationContext(), mParentLayout, "Success", "Successfully restored all data.", true);
				alertView.alertCancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertView.cancelButtonClickListener();
						mProgressBarLayout.setVisibility(View.GONE);
						mRestoreOperationAsyncObj=null;
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			// Only reached after cancel; hides the progress and clears the reference so a new
			// restore can start, unless a newer restore has already replaced this one.
			if(mRestoreOperationAsyncObj==this){
				mProgressBarLayout.setVisibility(View.GONE);
				mRestoreOperationAsyncObj=null;
			}
		}
	}
}

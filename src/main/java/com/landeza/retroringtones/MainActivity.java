/*
 * Shows seven pager pages, each with a picture, a button that previews a sound and a button that
 * makes a bundled sound the default ringtone. Previews play at once through the static playSound.
 * The set button only writes its page number into the static ValChoosed. A 100 ms handler loop,
 * started in onCreate, picks that number up and passes it to setSound on the main thread. setSound
 * looks the title up among the device's ringtones; if it is absent, it copies the raw resource to
 * a WAV file and registers it with the media store, then sets it as the default. onCreate also
 * checks storage and creates the app directory; when the marker file is missing, it writes that
 * file and starts a background request.
 */
package com.landeza.retroringtones;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class MainActivity extends FragmentActivity {
	
	//Menu Static Variables 
	private static final int IDM_ABOUT = 1;
	private static final int IDM_HOME = 2;
	private static final int IDM_CLOSE = 5;
	
	
	private Handler mHandler;
	protected static final int MSG_DONE=0x00;
	
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	//MediaPlayer Object, the preview that plays now
	static MediaPlayer mpPreview;
	
	//Global Variables 
	public static String directoryApp = "/sdcard/landeza/retroringtones/";
	/**
	 * Page number 1–7 whose set button was pressed, or -1 when nothing is pending; the fragment's
	 * listener writes it and mTimerRunnable clears it.
	 */
	static int ValChoosed = -1;
	
	//Environment Variables 
	static Context appContext;
	
	//Polls for a ringtone chosen by the "set" button and applies it
	private Runnable mTimerRunnable = new Runnable() {	
		@Override
		public void run() {
			if(ValChoosed != -1)
			{
				int chosenSection = ValChoosed;
				// The choice is copied and cleared before setSound runs, so it is applied once
				// even though the runnable fires every 100 ms.
				ValChoosed = -1;
				// Each page number maps to a raw resource and a fixed title; the title is also the
				// WAV file name and the media store title used to find the sound again later.
				// Values outside 1–7 are dropped without effect.
				switch (chosenSection) {	
				case 1:
					setSound(R.raw.socotels63, "retroringtone01");
					break;
				case 2:
					setSound(R.raw.we500, "retroringtone02");
					break;
				case 3:
					setSound(R.raw.rotaryphone, "retroringtone03");
					break;
				case 4:
					setSound(R.raw.nokia3310, "retroringtone04");
					break;
				case 5:
					setSound(R.raw.classic01, "retroringtone05");
					break;
				case 6:
					setSound(R.raw.classic03, "retroringtone06");
					break;
				case 7:
					setSound(R.raw.classic02, "retroringtone07");
					break;
				}
			}
			// Re-arms itself every 100 ms whether or not a choice was pending, until onDestroy.
			mHandler.postDelayed(mTimerRunnable,100);
		}
	};
	
	/**
	 * Needs appContext, which is set in onCreate. Each call releases the last preview's player and
	 * creates a new one.
	 */
	public static void playSound(int soundID)
	{
		if (mpPreview != null) mpPreview.release();
		mpPreview = MediaPlayer.create(appContext, soundID);
		mpPreview.start();
	}
	
	/**
	 * Does the same lookup, copy and register steps as setSound, but does not create the directory
	 * or set the default; when the title is already listed it does nothing.
	 */
	private void firstAddAlltoList(int soundID, String ringtoneTitle)
	{
		Uri parcialUri = Uri.parse("content://media/external/audio/media");
		
		Uri finalSuccessfulUri = null;
		Cursor cursor;
		
		//get ringtones 
		RingtoneManager rm = new RingtoneManager(this.getApplicationContext());
		rm.setType(RingtoneManager.TYPE_RINGTONE);
	
		rm.setIncludeDrm(true);
		cursor = rm.getCursor();
		
		String listedTitle = "";
		int ringtoneID = -4;	
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
		  listedTitle = cursor.getString(cursor.getColumnIndex("title"));
		  Log.v("title=" ,listedTitle);
		  // The match ignores case, and the scan stops at the first listed ringtone whose title
		  // matches.
		  if (ringtoneTitle.compareToIgnoreCase(listedTitle) == 0) {
			  ringtoneID = cursor.getInt(cursor.getColumnIndex("_id"));
			  finalSuccessfulUri = Uri.withAppendedPath(parcialUri, ringtoneID + "");
			  break;
		    
		  }
		  cursor.moveToNext();
		}
		cursor.close();
		
		if(finalSuccessfulUri == null)
		{
			// The copy target is /sdcard/media/audio/Ringtones/<title>.wav, read from the
			// package's own raw resource.
			File newSoundFile = new File("/sdcard/media/audio/Ringtones", ringtoneTitle+ ".wav");
			Uri resourceUri = Uri
					.parse("android.resource://com.landeza.retroringtones/"+soundID);
			AssetFileDescriptor soundFile = null;
			try {
				soundFile = this.getContentResolver().openAssetFileDescriptor(
						resourceUri, "r");
			} catch (FileNotFoundException e) {
			}

			try (FileInputStream fis = soundFile.createInputStream();
			     FileOutputStream fos = new FileOutputStream(newSoundFile)) {
			    // The copy uses a 1 KB buffer; for example, a 2,500-byte sound is written as 1024
			    // + 1024 + 452 bytes, because each write uses only the count that read returned.
			    byte[] readData = new byte[1024];
			    int i = fis.read(readData);

			    while (i != -1) {
			        fos.write(readData, 0, i);
			        i = fis.read(readData);
			    }
			} catch (IOException io) {
				// A partial copy is not registered.
				newSoundFile.delete();
				return;
			}
			
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, "/sdcard/media/audio/Ringtones/" + ringtoneTitle + ".wav");
			values.put(MediaStore.MediaColumns.TITLE, ringtoneTitle);
			// SIZE is read after the try block has closed both streams, so it is the full copied
			// length.
			values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
			values.put(MediaStore.Audio.Media.ARTIST, ringtoneTitle);
			// The entry is flagged as a ringtone only, so the TYPE_RINGTONE cursor above finds it
			// by title on later calls and no second copy is made.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
	
			//Insert it into the database
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
			this.getContentResolver().insert(uri, values);
		}
	}
	
	/**
	 * Makes the given raw resource the default phone ringtone. It reuses a media store entry with
	 * the same title when there is one, otherwise copies and registers the sound. It is called
	 * from mTimerRunnable on the main thread, and every path ends in a toast except a match that
	 * is set without error, which shows the success toast.
	 */
	public void setSound(int soundID , String ringtoneTitle)
	{
		
		Ringtone ringtone = RingtoneManager.getRingtone(this,
				Settings.System.DEFAULT_RINGTONE_URI);		
		
		Uri finalSuccessfulUri = null;
		if (ringtone != null) {
			ringtone.getTitle(this);			
		}
		
		
		Uri parcialUri = Uri.parse("content://media/external/audio/media");
		
		Cursor cursor;
		
		//get ringtones 
		RingtoneManager rm = new RingtoneManager(this.getApplicationContext());
		rm.setType(RingtoneManager.TYPE_RINGTONE);
	
		// include drm files in the list
		rm.setIncludeDrm(true);
		// The cursor rows carry the "title" and "_id" columns read below.
		cursor = rm.getCursor();
		
		String listedTitle = "";
		int ringtoneID = -4;	
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
		  listedTitle = cursor.getString(cursor.getColumnIndex("title"));
		  Log.v("title=" ,listedTitle);
		  if (ringtoneTitle.compareToIgnoreCase(listedTitle) == 0) {
			  ringtoneID = cursor.getInt(cursor.getColumnIndex("_id"));
			  finalSuccessfulUri = Uri.withAppendedPath(parcialUri, ringtoneID + "");
			  break;
		    
		  }
		  cursor.moveToNext();
		}
		cursor.close();
		
		if(finalSuccessfulUri == null)
		{
			//Check directory 
			checkmyDirectory("/sdcard/media/audio/Ringtones");
			
			File newSoundFile = new File("/sdcard/media/audio/Ringtones", ringtoneTitle+ ".wav");
			Uri resourceUri = Uri
					.parse("android.resource://com.landeza.retroringtones/"+soundID);
			AssetFileDescriptor soundFile = null;
			try {
				soundFile = this.getContentResolver().openAssetFileDescriptor(
						resourceUri, "r");
			} catch (FileNotFoundException e) {
			}
	
			try (FileInputStream fis = soundFile.createInputStream();
			     FileOutputStream fos = new FileOutputStream(newSoundFile)) {
			    // Same chunked copy as in firstAddAlltoList: for example, 2,500 bytes go out as
			    // 1024 + 1024 + 452.
			    byte[] readData = new byte[1024];
			    int i = fis.read(readData);
			
			    while (i != -1) {
			        fos.write(readData, 0, i);
			        i = fis.read(readData);
			    }
			} catch (IOException io) {
				// A partial copy is neither registered nor set.
				newSoundFile.delete();
				Toast.makeText(getApplicationContext(),"Error - Can't save ringtone!",Toast.LENGTH_LONG).show();
				return;
			}
			
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, "/sdcard/media/audio/Ringtones/" + ringtoneTitle + ".wav");
			values.put(MediaStore.MediaColumns.TITLE, ringtoneTitle);
			values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
			values.put(MediaStore.Audio.Media.ARTIST, ringtoneTitle);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			 
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
			// The row URI that insert returns is what becomes the default below.
			finalSuccessfulUri = this.getContentResolver().insert(uri, values);
		}	
		// Any exception while setting the default, or a failed insert, ends up in the error toast
		// instead of crashing.
		try {
			if (finalSuccessfulUri == null) throw new IllegalStateException("MediaStore insert failed");
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, finalSuccessfulUri);
			Toast.makeText(getApplicationContext(),"Ringtone Saved!",Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),"Error - Can't save ringtone!",Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Mounted and read-only states count as usable; no file system, removed, shared, unmountable
	 * and unmounted do not.
	 */
	public static Boolean testerSDCard()
	{
		//Unknown states count as usable
		boolean auxIMounted = true;
		//Get SDcard status 
		String auxSDCardStatus = Environment.getExternalStorageState();
		if(auxSDCardStatus.equals(Environment.MEDIA_MOUNTED)){
			//...Mounted
			auxIMounted = true;
		}
		else if(auxSDCardStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
			//...READ-ONLY-MOUNTED
			auxIMounted = true;
		}
		else if(auxSDCardStatus.equals(Environment.MEDIA_NOFS)){
			//...no supported file system on media
			auxIMounted = false;
		}else if(auxSDCardStatus.equals(Environment.MEDIA_REMOVED)){
			//...sdcard removed
			auxIMounted = false;
		}else if(auxSDCardStatus.equals(Environment.MEDIA_SHARED)){
			//...sdcard shared via USB
			auxIMounted = false;
		}else if(auxSDCardStatus.equals(Environment.MEDIA_UNMOUNTABLE)){
			//...UNMOUNTABLE SDcard
			auxIMounted = false;
		}else if(auxSDCardStatus.equals(Environment.MEDIA_UNMOUNTED)){
			//..UNMOUNTED
			auxIMounted = false;
		}
		
		return auxIMounted;
	}
	
	/**
	 * Returns 1 when anything exists at the path, file or directory, and 0 otherwise.
	 */
	private int checkmyFile(String inFilename)
	{
		int auxResult = 0;

		File sdFile = new File(inFilename);
		
		if(!sdFile.exists())
		{
			auxResult=0;
		}else{
			auxResult=1;
		}
			
		return auxResult;
	}

	/**
	 * Returns 1 if the path already exists, 0 if mkdirs created it and -1 if creation failed; an
	 * exception leaves the result at 0.
	 */
	private int checkmyDirectory(String inDirectory)
	{
		int auxResult = 0;
		try {
			File sddir = new File(inDirectory);
			
			if(!sddir.exists())
			{
				if(sddir.mkdirs()){
					auxResult = 0;
				}else{
					auxResult = -1;
				}
			}else{
				auxResult = 1;
			}
		} catch (Exception e) {
			
		}	
		
		return auxResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Test SDCARD
		if (testerSDCard() == false) {
			Toast.makeText(
					this,
					"Warning: can't read/write on your SDcard. Please check your SDcard is mounted",
					Toast.LENGTH_LONG).show();
			// finish only schedules the close, so the pager and timer below are still set up, and
			// onDestroy later removes the timer.
			this.finish();
		} else {
			try{
			//Check Directory
			checkmyDirectory(directoryApp);
			
			//Check File 
			if(checkmyFile(directoryApp + "config.dat")==0)
			{
				//File Not found Create file and Create stats. 
				//stats 
				stats myStat = new stats();
				myStat.setURL("http://www.ringapps.example/setup.php?soft=RetroRingtones");
				myStat.execute();
	
				//File 
				FileWriter f = new FileWriter(directoryApp + "config.dat");
				f.write("\r\n");
				
				//Close file 
				f.close();
			}
			}catch(Exception err)
			{}

		}
		
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// appContext must be set before any preview button calls playSound.
		appContext = getApplicationContext();
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
			
		// The handler is bound to the main thread, so setSound and its toasts run on the UI
		// thread.
		mHandler = new Handler();
		mHandler.postDelayed(mTimerRunnable,100);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the polling loop, so a destroyed screen is not kept and timers do not multiply.
		mHandler.removeCallbacks(mTimerRunnable);
		super.onDestroy();
	}
	
	/**
	 * One pager page. It reads its 1-based section number from the arguments that
	 * SectionsPagerAdapter.getItem sets, so it needs that argument to be present.
	 */
	public static class DummySectionFragment extends Fragment {
		public static final String ARG_SECTION_NUMBER = "section_number";
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.detail_view, container, false);
			
			
			ImageView imgv = (ImageView) view.findViewById(R.id.imvPhone);
			
			// Each number from 1 to 7 picks one picture; any other number leaves the layout's own
			// image.
			if(getArguments().getInt(ARG_SECTION_NUMBER)==1)
			{
				imgv.setImageResource(R.drawable.socotels63);
			}
			
			if(getArguments().getInt(ARG_SECTION_NUMBER)==2)
			{
				imgv.setImageResource(R.drawable.we500);
			}
			
			if(getArguments().getInt(ARG_SECTION_NUMBER)==3)
			{
				imgv.setImageResource(R.drawable.rotaryphone);
			}
			
			if(getArguments().getInt(ARG_SECTION_NUMBER)==4)
			{
				imgv.setImageResource(R.drawable.nokia3310);
			}
			
			if(getArguments().getInt(ARG_SECTION_NUMBER)==5)
			{
				imgv.setImageResource(R.drawable.classicphone01);
			}
			
			if(getArguments().getInt(ARG_SECTION_NUMBER)==6)
			{
				imgv.setImageResource(R.drawable.classicphone02);
			}
			
			if(getArguments().getInt(ARG_SECTION_NUMBER)==7)
			{
				imgv.setImageResource(R.drawable.classicphone03);
			}
			
			
			
			// Stored as a final local so both click listeners below can capture it.
			final int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
			
			Button btnPlay = (Button) view.findViewById(R.id.buttonPreview);
			btnPlay.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {	
					// The preview starts immediately and does not go through ValChoosed or the
					// timer.
					switch (sectionNumber) {	
					case 1:
						playSound(R.raw.socotels63preview);
						break;
					case 2:
						playSound(R.raw.we500);
						break;
					case 3:
						playSound(R.raw.rotaryphonepreview);
						break;
					case 4:
						playSound(R.raw.nokia3310);
						break;
					case 5:
						playSound(R.raw.classic01preview);
						break;
					case 6:
						playSound(R.raw.classic03preview);
						break;
					case 7:
						playSound(R.raw.classic02);
						break;
					}
					
				}
			});
			
			Button btnSet = (Button) view.findViewById(R.id.ButtonSet);
			btnSet.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {	
					// This only records the choice; the copy and set happen up to 100 ms later in
					// mTimerRunnable, and a second press before then replaces the first.
					ValChoosed = sectionNumber;
				}
			});
			
			return view;
		}
	}

	/**
	 * This is an inner, non-static class so getPageTitle can call the activity's getString.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = new DummySectionFragment();
			Bundle args = new Bundle();
			// Position 0–6 becomes section 1–7, matching the cases in the fragment and in
			// mTimerRunnable.
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 7 total pages.
			return 7;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase();
			case 1:
				return getString(R.string.title_section2).toUpperCase();
			case 2:
				return getString(R.string.title_section3).toUpperCase();
			case 3:
				return getString(R.string.title_section4).toUpperCase();
			case 4:
				return getString(R.string.title_section5).toUpperCase();
			case 5:
				return getString(R.string.title_section6).toUpperCase();
			case 6:
				return getString(R.string.title_section7).toUpperCase();
			}
			// Positions outside 0–6 have no title.
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection	
		boolean auxResult = false;
		
    	// Only the About and homepage items are handled; any other item returns false so the
    	// system can process it.
    	switch (item.getItemId()) {
        	case R.id.menuAbout:
        		Intent i = new Intent(this, aboutcls.class);
        		startActivity(i);
                auxResult = true;
                break;
            case R.id.menu_homepage:
        		auxResult = true;
    			// Hands the home page address to whichever app handles ACTION_VIEW.
    			this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.ringapps.example")));
    			break;
    		default:
    			break;
        }
    	
    	return auxResult;
	}
}

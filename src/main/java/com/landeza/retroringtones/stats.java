package com.landeza.retroringtones;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

/**
 * Fire-and-forget request: it opens the connection and closes the response unread. setURL must be
 * called before execute.
 */
public class stats extends AsyncTask<Void,Integer,Void>{

	
	private String mURL;
	
	public void setURL(String inURL){
		this.mURL=inURL;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try{ 
			URL fileURL=new URL(mURL);
				URLConnection urlConnection=fileURL.openConnection();
				urlConnection.setDefaultUseCaches(false);
				// A timeout of 0 means wait indefinitely.
				urlConnection.setConnectTimeout(0);
				urlConnection.getInputStream().close();
		}catch(Exception e){
				e.printStackTrace();
		}
		return null;
	}
}

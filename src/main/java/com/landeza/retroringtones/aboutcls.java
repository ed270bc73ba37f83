/*
 * Shows the about layout and makes its logo image open the home page through an ACTION_VIEW
 * intent; onDestroy only calls the superclass.
 */
package com.landeza.retroringtones;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class aboutcls extends Activity  {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ImageView imgLogo = (ImageView) findViewById(R.id.landeza);
		imgLogo.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// aboutcls.this is needed here because a plain this would refer to the click
				// listener.
				aboutcls.this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.ringapps.example")));
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

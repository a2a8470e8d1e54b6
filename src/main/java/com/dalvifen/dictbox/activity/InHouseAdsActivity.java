/*
 * Shows one promoted app full-screen. The title, description, icon URL and package id come from
 * intent extras, and the large image is a bitmap already held on the app singleton. An install
 * button opens the store page for that package id. The close button, the Up arrow and Back all
 * leave through onBackPressed.
 */
package com.dalvifen.dictbox.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvifen.dictbox.BannerAdActivity;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;

public class InHouseAdsActivity extends BannerAdActivity{
	
	String title = "";
	String description = "";
	String iconUrl = "";
	String bundleId = "";
	String imageUrl = "";
	String fileUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("New App We Love");
		setContentView(R.layout.activity_fulads);
		// Each extra falls back to an empty string, so missing keys show blank text rather than
		// null.
		if(getIntent().getExtras() != null){
			title = getIntent().getExtras().getString("title","");
			description = getIntent().getExtras().getString("description","");
			iconUrl = getIntent().getExtras().getString("icon-url","");
			bundleId = getIntent().getExtras().getString("bundleid","");
			imageUrl = getIntent().getExtras().getString("imgurl","");
			fileUrl = getIntent().getExtras().getString("fileurl","");
		}
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvDescription.setText(description);
		ImageView imgView = (ImageView) findViewById(R.id.imgViewPopUp);
		// The large bitmap is read from DictBoxApp, not downloaded here; when it is null the
		// layout's default image stays.
		if(DictBoxApp.getInstance().icon != null){
			imgView.setImageBitmap(DictBoxApp.getInstance().icon);
		}
		ImageView imgThumb = (ImageView) findViewById(R.id.imgThumb);
		// Universal Image Loader loads the thumbnail from iconUrl into the view asynchronously.
		ImageLoader.getInstance().displayImage(iconUrl, imgThumb);
		
		ImageButton btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button btnInstall = (Button) findViewById(R.id.btnInstall);
		btnInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
			    	// The package id is appended as given; an empty bundleId still builds a URI,
			    	// just with an empty id.
			    	intent.setData(Uri.parse("market://details?id="+ bundleId ));
			    	startActivity(intent);
			    }catch(Exception ex){}
			}
		});
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
}

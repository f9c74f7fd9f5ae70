/*
 * Shows one image from a path passed in the launching intent. Paths containing imageuploader.ashx,
 * in any letter case, are loaded over the network by Glide; any other path is decoded into a
 * bitmap by CameraUtility. The view sizes are logged when the window focus changes.
 */
package com.alvivex.leads.screen.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvivex.leads.R;
import com.alvivex.leads.utility.CameraUtility;
import com.alvivex.leads.utility.ScreenUtility;

public class ImagePreviewScreen extends Activity {

	ImageView imgPreview;

	RelativeLayout lyrPreview;

	final Context context = this;

	String ClientUserCode = "";
	int ImageNo = 0;
	String ImagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.screen_imagepreview);

			imgPreview = findViewById(R.id.imgPreview);

			lyrPreview = findViewById(R.id.lyrPreview);

			if (getIntent().getStringExtra("ClientUserCode") != null)
				ClientUserCode = getIntent().getStringExtra("ClientUserCode");

			ImageNo = getIntent().getIntExtra("ImageNo", 0);

			if (getIntent().getStringExtra("ImagePath") != null)
				ImagePath = getIntent().getStringExtra("ImagePath");



			// All three extras are required, and an ImageNo of 0 is the default when that extra is
			// missing; OnError only shows a toast, so the activity stays open with an empty image.
			if (ClientUserCode.isEmpty() || ImageNo == 0 || ImagePath == null) {
				OnError();
				return;
			}

			if (ImagePath.toLowerCase().contains("imageuploader.ashx")) {
				RequestOptions requestOptions1 = new RequestOptions();
				// Disk and memory caches are both skipped, so each preview fetches the image again
				// rather than showing a stored copy.
				requestOptions1 = requestOptions1.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

				Glide.with(ImagePreviewScreen.this).load(ImagePath)
						.apply(requestOptions1)
						.into(imgPreview);
			} else {
				android.graphics.Bitmap bitmap = CameraUtility.GetBitmapFromPath(ImagePath, 8);

				// A null bitmap leaves the image view empty without any message.
				if (bitmap != null)
					imgPreview.setImageBitmap(bitmap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void OnError() {

		CharSequence cs = "There was some problem in loading the image!";

		Toast.makeText(getApplicationContext(), cs, Toast.LENGTH_LONG).show();

		return;
	}

	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		ScreenUtility.Log("Size", lyrPreview.getWidth() + "X" + lyrPreview.getHeight());
		ScreenUtility.Log("Size", imgPreview.getWidth() + "X" + imgPreview.getHeight());

	}
}

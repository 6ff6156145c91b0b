/*
 * Opens the camera when the preview surface is created, starts the preview once the surface has a
 * size, and releases the camera when the surface goes away. A tap on the preview takes one
 * picture. onPictureTaken writes the JPEG bytes to a time-named file in the external storage root,
 * records the file in CommonDataClass and finishes the activity.
 */
package com.evnetia.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.evnetia.common.CommonDataClass;
import com.evnetia.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera preview; a tap on it takes the report's photo, saves it as a JPEG file and returns
 * RESULT_OK with the file in CommonDataClass (fullImgPath, imgFileName, photoTakenFlag).
 */
public class TakePhoto extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
	/**
	 * Open only between surfaceCreated and surfaceDestroyed and null otherwise, which the tap
	 * handler checks before taking a picture.
	 */
	private Camera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_surface);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (camera != null) {
					// Disabling the preview stops a second tap from calling takePicture while one
					// is pending; it is never re-enabled, because the activity finishes once the
					// picture arrives.
					v.setEnabled(false);
					camera.takePicture(null, null, TakePhoto.this);
				}
			}
		});
	}

	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.v("TakePhoto", e.toString());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		camera.startPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		// The name is the current local time to the second, 14 digits followed by ".jpg".
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			// The shared fields and RESULT_OK are set only after the bytes are written; on an
			// IOException none are set, and the caller gets the default canceled result.
			CommonDataClass.imgFileName = fileName;
			CommonDataClass.fullImgPath = file.getPath();
			CommonDataClass.photoTakenFlag = true;
			setResult(RESULT_OK);
		} catch (IOException e) {
			Log.v("TakePhoto", e.toString());
		}
		finish();
	}
}

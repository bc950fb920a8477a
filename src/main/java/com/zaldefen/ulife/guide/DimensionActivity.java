/*
 * Runs the camera preview on the layout's surface and tries to read a QR code from every preview
 * frame; the first frame that decodes stores its trimmed text in the static deviceId and closes
 * the screen. The camera is opened when the surface is created and released in onPause.
 */
package com.zaldefen.ulife.guide;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaldefen.sdk.debug.dbg;
import com.zaldefen.ulife.R;

/**
 * 扫描设备上的二维码: the camera preview is decoded frame by frame until a QR code is read; its text
 * is the device id, left in deviceId for DeviceIdActivity, which takes it in onResume.
 */
@SuppressWarnings("deprecation")
public class DimensionActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/** 扫描得到的设备ID */
	public static String deviceId;

	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_dimension);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open returns null when there is no back camera; the exception that follows
			// lands in the catch, which shows a message and closes the screen.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			dbg.e(e);
			Toast.makeText(this, R.string.scaningdimensioncode, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The whole frame is used: PlanarYUVLuminanceSource reads the first width times height
		// bytes, the luminance plane of the default NV21 preview format.
		Camera.Size s = cam.getParameters().getPreviewSize();
		try {
			deviceId = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, s.width, s.height, 0, 0, s.width, s.height, false)))).getText().trim();
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared first so no frame arrives after release; releasing here
			// frees the camera while the screen is not in front.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}

/*
 * Runs a camera scanner screen that returns one barcode string to the activity that started it,
 * under the key BARCODE with RESULT_OK. A scan reaches the callback, which rejects texts over 40
 * characters and otherwise stores the result and finishes. A dialog lets the user type the code
 * instead, and the cancel button finishes with RESULT_CANCELED. The decoder factory is set once in
 * onCreate, while decoding and the camera are started in onResume and paused in onPause, so
 * scanning runs only while the screen is in the foreground.
 */
package com.dranomex.leader.cpm;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranomex.leader.cpm.ui.CustomBarcodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class ReadQRActivity extends LocalizedActivity {
	private static final String LOG_TAG = "ReadQRActivity";
	public static final String BARCODE = "barcode";

	private BarcodeView mBarcodeView;
	private CustomBarcodeView mCustomBarcodeView;
	private Button mInputBarcodeButton;

	/**
	 * Receives decoded results from mBarcodeView; it is registered through decodeSingle each time
	 * the activity resumes, and again after a barcode it refuses.
	 */
	private BarcodeCallback callback = new BarcodeCallback() {
		@Override
		public void barcodeResult(BarcodeResult result) {

			String message = result.getText();
			// A result without text is dropped and the activity stays open.
			if (message == null) {
				return;
			}

			// Longer barcodes are not supported
			final int maxCount = 40;
			int messageLengh = message.length();

			// Example: a 41-character text shows the toast and leaves the screen open, while a
			// 40-character text is returned. The toast is posted to the main looper so it is shown
			// on the UI thread, whatever thread delivered the result. The single-shot decoding
			// ends once this callback returns, so the posted runnable starts it again.
			if (messageLengh > maxCount) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(ReadQRActivity.this, getResources().getString(R.string.not_supported_barcode), Toast.LENGTH_LONG);
						toast.show();
						mBarcodeView.decodeSingle(callback);
					}
				});
			} else {
				// sendResult only sets the result; finish is what hands it back to the caller.
				sendResult(message);
				finish();
			}

		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.AppThemeNonDrawer);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_qr);

		setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Button cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mBarcodeView = findViewById(R.id.barcode_scanner);
		mCustomBarcodeView = findViewById(R.id.custom_barcode_view);

		CameraSettings settings = mBarcodeView.getCameraSettings();
		// Camera settings are changed here, before onResume opens the camera, so auto focus
		// applies when scanning starts.
		settings.setFocusMode(CameraSettings.FocusMode.AUTO);

		mInputBarcodeButton = findViewById(R.id.inputBarcodeButton);
		mInputBarcodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(ReadQRActivity.this);
				builder.setTitle("Введите штрих-код");

				final EditText input = new EditText(ReadQRActivity.this);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setView(input);


				builder.setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// An empty entry closes only the dialog; the scanner screen stays open and
						// nothing is returned.
						if (input.getText().length() > 0) {
							sendResult(input.getText().toString());
							finish();
						} else {
							dialog.dismiss();
						}
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				builder.show();
			}
		});

		List<BarcodeFormat> formats = Arrays.asList(
				BarcodeFormat.EAN_13,
				BarcodeFormat.UPC_A,
				BarcodeFormat.CODE_128,
				BarcodeFormat.CODE_39,
				BarcodeFormat.QR_CODE
		);

		// TRY_HARDER and a UTF-8 character set go in as hints, and UTF-8 is also passed as the
		// factory's charset argument for the five formats listed above.
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

		mBarcodeView.setDecoderFactory(new DefaultDecoderFactory(formats, hints, "utf-8", 2));

	}

	@Override
	protected void onResume() {
		super.onResume();
		setBarcodeViewEnabled();
	}

	@Override
	protected void onPause() {
		// Pausing before super stops the camera while the activity is still fully active.
		setBarcodeViewDisabled();
		super.onPause();
	}


	/**
	 * Packs the barcode into a result Intent with RESULT_OK; callers must call finish afterwards,
	 * as both paths here do.
	 */
	private void sendResult(String barcode) {
		Intent returnIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(BARCODE, barcode);
		returnIntent.putExtras(bundle);
		setResult(RESULT_OK, returnIntent);
	}


	private void setBarcodeViewEnabled() {
		// The callback is registered before resume starts the preview, so the first decoded frame
		// already has a receiver.
		mBarcodeView.decodeSingle(callback);
		mBarcodeView.resume();

		mBarcodeView.getCameraInstance().changeCameraParameters(new CameraParametersCallback() {
			@Override
			public Camera.Parameters changeCameraParameters(Camera.Parameters parameters) {
				return parameters;
			}
		});

	}

	private void setBarcodeViewDisabled() {
		mBarcodeView.pause();
	}


}

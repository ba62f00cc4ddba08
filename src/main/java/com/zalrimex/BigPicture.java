/*
 * Shows one picture full screen, steps between picture indexes 0 to 3, previews and applies
 * effects, and shares, saves or reverts the picture. The current index lives in the launching
 * intent's "i" extra and is copied into bun. loadimage turns that index into three things:
 * thepictue, the cached display bitmap; src, the bitmap decoded from disk; and pictureFile, under
 * Pictures/selfie. buttonClicked runs ApplyEffect on src, and mHandler shows the result and
 * overwrites pictureFile, while Flushimg writes src back over it. Effects_sync builds the
 * thumbnails in two passes, and changeleft and changeright move the index and force the thumbnails
 * to be rebuilt; init must run first because it finds the views and the vibrator the handlers use.
 */
package com.zalrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalrimex.editor.ApplyEffect;
import com.zalrimex.editor.ImageCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BigPicture extends Activity {


	BitmapFactory.Options options;
	HorizontalScrollView EffectsView;
	LinearLayout ManuView, leffectview;
	/**
	 * Thumbnail views indexed by effect number; each view's tag holds that number, so
	 * buttonClicked knows which effect to apply.
	 */
	ImageView[] effects;
	ImageView ArrowLeft, ArrowRight, MainArrowLeft, MainArrowRight, im;

	ApplyEffect ae;
	/**
	 * True once a thumbnail build has started for the current picture, after which effects() only
	 * reveals the strip; changeleft and changeright set it back to false.
	 */
	boolean effectpictures = false;
	/**
	 * thepictue comes from ImageCache and feeds the display and the thumbnails; src is decoded
	 * from the picture's file and is what effects run on and what Flushimg writes back.
	 */
	Bitmap src, thepictue;
	/**
	 * The latest thumbnail task, kept so that a picture change can cancel it.
	 */
	Effects_sync es;

	Vibrator v;

	/**
	 * pictureFile is set by loadimage and is the file mHandler overwrites with each effect result.
	 */
	File pictureFile, mediaStorageDir, pictureDir;
	/**
	 * Extras of the launching intent; its "i" entry is the current picture index, and bun is
	 * re-read whenever that entry changes.
	 */
	Bundle bun;
	Bitmap editpicture = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_picture);
		bun = getIntent().getExtras();
		// The dialogs built by the tasks below use utl.bcontext as their context, so it has to
		// point at this activity before any task starts.
		utl.bcontext = this;
		// If Photos has not finished loading this index, the loaded task waits off the main thread
		// and calls init when loading is done.
		if (Photos.Photo_finish_loading[bun.getInt("i")]) {
			init();
		} else {
			new loaded().execute();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.big_picture, menu);
		return true;
	}

	/**
	 * Created during construction on the main thread, so messages are handled there. It receives
	 * the Bitmap produced by the ApplyEffect started in buttonClicked, shows it, and saves it as
	 * JPEG at quality 100 into pictureFile. After that the file holds the last applied effect,
	 * while src still holds the version read at load time.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {

				Bitmap editpicture = (Bitmap) msg.obj;
				im = findViewById(R.id.Bigimage);
				im.setImageBitmap(editpicture);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				editpicture.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				byte[] byteArray = bytes.toByteArray();
				try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
					fos.write(byteArray);
				}

			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}


			return true;
		}
	});






	/**
	 * pictureFile is built from bun's index rather than from i, and thepictue is looked up in the
	 * cache by i; every caller passes bun's index, so the two match. If any step throws, the
	 * exception is printed and the earlier field values stay. display is false when the call comes
	 * from a background thread, because the view must not be touched there.
	 */
	Bitmap loadimage(int i, boolean display) {

		mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selfie");
		try {
			pictureDir = new File(mediaStorageDir.getPath() + File.separator);
			pictureFile = new File(pictureDir, "Selfie_" + bun.getInt("i") + ".selfie");
			thepictue = ImageCache.getBitmapFromMemCache(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (display) {
			im = findViewById(R.id.Bigimage);
			im.setImageBitmap(thepictue);
		}
		try {
			options = new BitmapFactory.Options();
			options.inDensity = 72;
			options.inDither = true;
			options.inScaled = true;
			src = BitmapFactory.decodeFile(pictureFile.getAbsoluteFile().getAbsolutePath(),
					options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return thepictue;
	}

	/**
	 * Fixes the requested orientation to the one recorded in utl.rotation; any other value leaves
	 * the request as it was.
	 */
	private void init() {
		switch (utl.rotation) {
		case Surface.ROTATION_0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case Surface.ROTATION_90:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		case Surface.ROTATION_180:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;

		case Surface.ROTATION_270:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}

		// init always runs on the main thread, either from onCreate or from loaded.onPostExecute,
		// so the image can be shown at once.
		loadimage(bun.getInt("i"), true);

		EffectsView = findViewById(R.id.effectsView);
		ManuView = findViewById(R.id.manuView);

		ArrowLeft = findViewById(R.id.arrowleft);
		ArrowRight = findViewById(R.id.arrowright);

		MainArrowLeft = findViewById(R.id.Mainarrowleft);
		MainArrowRight = findViewById(R.id.Mainarrowright);
		MainArrowLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LeftClick();
			}
		});
		MainArrowRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RightClick();
			}
		});

		try {
			// LeftClick and RightClick use this to vibrate at the ends of the index range.
			v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// A swipe right moves to the next index and a swipe left to the previous one, the same as
		// the right and left arrows.
		im.setOnTouchListener(new OnSwipeTouchListener(this) {
			public void onSwipeRight() {
				RightClick();
			}

			public void onSwipeLeft() {
				LeftClick();
			}

			public void onSwipeBottom() {

			}

			// Every touch, including the start of a swipe, hides the effect strip before the
			// gesture detector sees the event; the detector's result decides whether the touch
			// counts as consumed.
			public boolean onTouch(View v, MotionEvent event) {
				image_click(new View(getApplication()));
				return gestureDetector.onTouchEvent(event);
			}

			public void onSwipeTop() {

			}

		});

	}

	/**
	 * The first call for a picture starts the thumbnail build. Point x is the first effect and y
	 * the exclusive end, so this pass builds effect 0 plus 12 up to NumberOfEffects-1.
	 * Effects_sync then queues effects 1 to 11 itself.
	 */
	private void effects() {
		if (effectpictures) {
			ShowEffect();
		} else {
			try {
				es = new Effects_sync(true);
				es.execute(new Point(12, ApplyEffect.NumberOfEffects));
				effectpictures = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Restores the file to its state at load time through Flushimg, then closes the activity.
	 */
	public void deletebtn_click(View v) {
		Flushimg();
		finish();
	}

	public void image_click(View v) {

		hideEffects();
	}

	public void ShowEffect() {
		try {
			ManuView.setVisibility(View.GONE);
			EffectsView.setVisibility(View.VISIBLE);
			ArrowLeft.setVisibility(View.VISIBLE);
			ArrowRight.setVisibility(View.VISIBLE);
			MainArrowLeft.setVisibility(View.GONE);
			MainArrowRight.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideEffects() {
		try {
			ManuView.setVisibility(View.VISIBLE);
			EffectsView.setVisibility(View.GONE);
			ArrowLeft.setVisibility(View.GONE);
			ArrowRight.setVisibility(View.GONE);
			MainArrowLeft.setVisibility(View.VISIBLE);
			MainArrowRight.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void editbtn_click(View v) {

		effects();
	}

	/**
	 * Index 0 is the lower bound: at 0 the device vibrates instead of moving.
	 */
	private void LeftClick() {
		if (bun.getInt("i") - 1 >= 0) {

			try {

				new changeleft().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			v.vibrate(50); // 50 is time in ms
		}
	}

	/**
	 * Index 3 is the upper bound: at 2 a right move loads 3, and at 3 it vibrates instead.
	 */
	private void RightClick() {

		if (bun.getInt("i") + 1 <= 3) {
			try {

				new changeright().execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			v.vibrate(50); // 50 is time in ms
		}
	}

	/**
	 * Builds effect thumbnails for a range of effect numbers. The instance made with showdialog
	 * true shows a loading dialog, and when it finishes it starts a second instance without a
	 * dialog that covers 1 up to its own start.
	 */
	class Effects_sync extends AsyncTask<Point, Void, Point> {
		Dialog dialog;
		/**
		 * Holds the results for this instance, indexed by effect number; only entry 0 and the
		 * entries in its range are filled.
		 */
		Bitmap[] edit = new Bitmap[ApplyEffect.NumberOfEffects];
		boolean showdialog;

		Effects_sync(boolean showdialog) {

			this.showdialog = showdialog;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showdialog) {
				try {
					dialog = new Dialog(utl.bcontext,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialog.setContentView(R.layout.dialog);
					dialog.show();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);

					GifMovieView gif1 = dialog.findViewById(R.id.gif);
					gif1.setMovieResource(R.drawable.selfie);
					gif1.setPaused(false);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

		@Override
		protected Point doInBackground(Point... params) {

			leffectview = findViewById(R.id.leffectsView);

			try {

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Shrinks the picture before any effect runs. It is compressed to JPEG at quality
				// 10 and decoded with inSampleSize 8, which keeps one pixel in eight along each
				// side; a 1600x1200 picture becomes 200x150, so each effect works on 1/64 of the
				// pixels.
				Bitmap cpic = Bitmap.createScaledBitmap(thepictue, thepictue.getWidth(),
						thepictue.getHeight(), false);
				cpic.compress(Bitmap.CompressFormat.JPEG, 10, stream);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;
				Bitmap pic = BitmapFactory.decodeStream(
						new ByteArrayInputStream(stream.toByteArray()), null, options);

				effects = new ImageView[ApplyEffect.NumberOfEffects];

				// Effect 0 is built outside the loop whatever the range is, so both passes produce
				// it.
				effects[0] = findViewById(getResources().getIdentifier("effect0", "id",
						"com.zalrimex"));
				edit[0] = ApplyEffect.Apply(0, pic);

				effects[0].setTag(0);
				for (int i = params[0].x; i < params[0].y; i++) {

					// Views are found by the id name effect<i>. An id the layout lacks makes
					// setTag throw, and the catch below then ends the loop, leaving the remaining
					// effects unbuilt.
					effects[i] = findViewById(getResources().getIdentifier("effect" + i,
							"id", "com.zalrimex"));
					edit[i] = ApplyEffect.Apply(i, pic);
					effects[i].setTag(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returning the range lets onPostExecute show exactly the indexes that were built.
			return params[0];
		}

		@Override
		protected void onPostExecute(Point result) {
			super.onPostExecute(result);

			try {

				effects[0].setImageBitmap(edit[0]);
				effects[0].setVisibility(View.VISIBLE);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				for (int i = result.x; i < result.y; i++) {
					// Thumbnails for the mean-removal and watermark effects are computed here but
					// never shown.
					if (i != ApplyEffect.eMeanRemovalEffect && i != ApplyEffect.eWaterMarkEffect) {
						effects[i].setImageBitmap(edit[i]);
						effects[i].setVisibility(View.VISIBLE);
					}
				}

				// the dialog is only dismissed when every thumbnail was shown
				try {

					if (showdialog) {
						dialog.dismiss();
					}

				} catch (Exception e) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs even if an earlier step threw, so the strip appears with whatever thumbnails
			// were set.
			ShowEffect();

			try {
				// Only the first pass chains. Its result.x is 12, so the second pass covers
				// effects 1 to 11, and because it is created with false it neither shows a dialog
				// nor chains again.
				if (showdialog) {
					es = new Effects_sync(false);
					es.execute(new Point(1, result.x));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the effect number from the tag that Effects_sync set and applies the effect to src,
	 * the full picture rather than the thumbnail; the result arrives through mHandler.
	 * Round-corner effects 2 and 3 are shown centered without scaling, and every other effect
	 * fills the view with cropping.
	 */
	public void buttonClicked(View v) {
		try {
			ApplyEffect ae = new ApplyEffect(this, this, mHandler);
			ae.execute(v.getTag(), src, v.getId());

			int id = ((Integer) v.getTag());
			if (id == ApplyEffect.eRoundCornerEffect2 || id == ApplyEffect.eRoundCornerEffect3) {

				im.setScaleType(ImageView.ScaleType.CENTER);

			} else {
				im.setScaleType(ImageView.ScaleType.CENTER_CROP);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the picture file to a timestamped .jpg beside it and shares that copy through a file
	 * URI. The second setType replaces text/plain, so the chooser offers image targets. The
	 * timestamp has one-second resolution, so two shares in the same second reuse one file name.
	 */
	public void sherebtn_click(View v) {


		try {

			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selfie");
			File pictureDir = new File(mediaStorageDir.getPath() + File.separator);
			File pictureFile = new File(pictureDir, "Selfie_" + bun.getInt("i") + ".selfie");

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");

			String sAux = "https://photoapp.example/share";
			i.putExtra(Intent.EXTRA_TEXT, sAux);

			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setType("image/jpg");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String currentDateandTime = sdf.format(new Date());
			File dst = new File(pictureFile.getParentFile().toString() + "/Selfie_" + currentDateandTime + ".jpg");

			utl.copy(pictureFile, dst);
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dst.getAbsoluteFile().getAbsolutePath()));
			i.putExtra(Intent.EXTRA_SUBJECT, "Check out this site!");
			i.putExtra(Intent.EXTRA_TITLE, "Check out this site!");
			startActivity(Intent.createChooser(i, "Share the picture :)"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Publishes the picture by two routes. The cached display bitmap goes straight into
	 * MediaStore, and the file on disk, which holds the last effect saved by mHandler, is copied
	 * to a timestamped .jpg and added to the gallery. The toast and finish run even if the copy
	 * fails.
	 */
	public void okbtn_click(View v) {
		MediaStore.Images.Media.insertImage(getContentResolver(), thepictue, "selfie", "selfie");
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selfie");
		if (dir.isDirectory()) {

			String[] children = dir.list();

			for (int i = 0; i < children.length; i++) {

				File f = new File(dir, children[i]);

				// Only the file for the current index matches; other Selfie_ files, including
				// earlier .jpg copies, are skipped.
				if (f.getName().startsWith("Selfie_")) {
					final boolean b = f.getName().equals("Selfie_" + bun.getInt("i") + ".selfie");
					if (b) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
						String currentDateandTime = sdf.format(new Date());
						File dst = new File(f.getParentFile().toString() + "/Selfie_" + currentDateandTime + ".jpg");
						try {

							utl.copy(f, dst);
							utl.addImageToGallary(dst);

						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}
		}
		Toast.makeText(this, "The image Saved", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves the effect strip by restoring the same view state that hideEffects
		// sets, and closes the activity only when the menu is already showing.
		if (ManuView.getVisibility() == View.VISIBLE) {
			finish();

		} else {

			try {
				ManuView.setVisibility(View.VISIBLE);
				EffectsView.setVisibility(View.GONE);
				ArrowLeft.setVisibility(View.GONE);
				ArrowRight.setVisibility(View.GONE);
				MainArrowLeft.setVisibility(View.VISIBLE);
				MainArrowRight.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Does nothing when src was never decoded. It re-reads the extras so the path follows the
	 * current index, then writes src as PNG under the .selfie name, replacing any effect result
	 * mHandler wrote there.
	 */
	public void Flushimg() {

		if (src != null) {
			try {
				bun = getIntent().getExtras();
				File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						"selfie");
				File pictureDir = new File(mediaStorageDir.getPath() + File.separator);
				File pictureFile = new File(pictureDir, "Selfie_" + bun.getInt("i") + ".selfie");

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				src.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				byte[] byteArray = bytes.toByteArray();
				try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
					fos.write(byteArray);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			// The "right" and "left" extras choose the entry animation; only whether each is
			// present is checked.
			if (getIntent().getExtras().getString("right") != null)
				overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

			if (getIntent().getExtras().getString("left") != null)
				overridePendingTransition(R.anim.animation_enter1, R.anim.animation_leave1);
			// Starts the analytics session that onStop ends.
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Moves to the previous picture behind a loading dialog that can't be dismissed. The index
	 * change and loading run off the main thread, and onPostExecute updates the view.
	 */
	class changeleft extends AsyncTask<Void, Void, Void> {

		Dialog dialog;

		changeleft() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new Dialog(utl.bcontext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(R.layout.dialog);
			try {

				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			GifMovieView gif1 = dialog.findViewById(R.id.gif);
			gif1.setMovieResource(R.drawable.selfie);
			gif1.setPaused(false);
			// The thumbnail task still running for the previous picture is cancelled before the
			// index changes, and the next edit click builds the new picture's thumbnails.
			if (es != null) {
				es.cancel(true);
			}
			effectpictures = false;

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Writes the new index into the activity's own intent, so Flushimg's later getIntent()
			// call sees it, then copies the extras into bun again.
			getIntent().putExtra("i", getIntent().getExtras().getInt("i") - 1);
			bun = getIntent().getExtras();
			// display is false because this runs on a background thread; onPostExecute shows
			// thepictue.
			loadimage(bun.getInt("i"), false);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			im = findViewById(R.id.Bigimage);
			im.setImageBitmap(thepictue);

			try {

				dialog.dismiss();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void refresh_click(View view) {
		try {
			if (src != null) {
				im.setScaleType(ImageView.ScaleType.CENTER_CROP);
				im.setImageBitmap(src);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Follows the same steps as changeleft but moves the index up by one; RightClick has already
	 * checked that the new index is at most 3.
	 */
	class changeright extends AsyncTask<Void, Void, Void> {
		Dialog dialog;

		changeright() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new Dialog(utl.bcontext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setContentView(R.layout.dialog);
			try {

				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			GifMovieView gif1 = dialog.findViewById(R.id.gif);
			gif1.setMovieResource(R.drawable.selfie);
			gif1.setPaused(false);
			if (es != null) {
				es.cancel(true);
			}
			effectpictures = false;

		}

		@Override
		protected Void doInBackground(Void... params) {

			getIntent().putExtra("i", getIntent().getExtras().getInt("i") + 1);
			bun = getIntent().getExtras();
			loadimage(bun.getInt("i"), false);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			im = findViewById(R.id.Bigimage);
			im.setImageBitmap(thepictue);
			try {

				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Keeps a loading dialog up until Photos marks the current index as loaded, then runs init on
	 * the main thread.
	 */
	class loaded extends AsyncTask<Void, Void, Void> {
		Dialog dialog;

		loaded() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				dialog = new Dialog(utl.bcontext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.dialog);

				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				GifMovieView gif1 = dialog.findViewById(R.id.gif);
				gif1.setMovieResource(R.drawable.selfie);
				gif1.setPaused(false);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The loop body is empty, so the flag is checked again and again until another thread
			// sets it.
			while (!Photos.Photo_finish_loading[bun.getInt("i")]) {
				// WAITING
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				dialog.dismiss();
				// init comes after dismiss in the same try, so an exception from dismiss would
				// skip init.
				init();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}

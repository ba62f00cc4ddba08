/*
 * Applies one of 29 numbered image effects to a bitmap off the UI thread while a full-screen,
 * non-cancelable animated dialog covers the screen. Apply maps an effect number either to an
 * ImageFilters call with fixed parameters or to a PhotoProcessing filter. doInBackground unpacks
 * the effect number, the source bitmap and a view id, then calls Apply. onPostExecute hands the
 * result to the caller's Handler as Message.obj, swaps which effect view is disabled using the
 * static last and current ids, and dismisses the dialog shortly after.
 */
package com.zalrimex.editor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lightbox.android.photoprocessing.PhotoProcessing;
import com.zalrimex.GifMovieView;
import com.zalrimex.R;

public class ApplyEffect extends AsyncTask<Object, Void, Bitmap>{

	Activity ac;
	Context context;
	
	/**
	 * Counts effect numbers 0 through 28; Apply returns the source unchanged for any other number.
	 */
	public static final int NumberOfEffects=29;
	public static final int eNormal = 0;
	public static final int eBrightnessEffect = 1;
	public static final int eDecreaseColorDepthEffect2 = 2;
	public static final int eContrastEffect = 3;
	public static final int eGammaEffect = 4;
	public static final int eGreyscaleEffect = 5;
	public static final int eInvertEffect = 6;
	public static final int eMeanRemovalEffect = 7;
	public static final int eRoundCornerEffect1 = 8;
	public static final int eRoundCornerEffect2 = 9;
	public static final int eRoundCornerEffect3 = 10;
	public static final int eSepiaToningEffect1 = 11;
	public static final int eSepiaToningEffect2 = 12;
	public static final int eSepiaToningEffect3 = 13;
	public static final int eShadingFilter1 = 14;
	public static final int eShadingFilter2 = 15;
	public static final int eTintEffect = 16;
	public static final int eWaterMarkEffect = 17;
	public static final int eInstafix = 18;
	public static final int eansel = 19;
	public static final int etestino = 20;
	public static final int expro = 21;
	public static final int eretro = 22;
	public static final int ebw = 23;
	public static final int esepia = 24;
	public static final int ecyano = 25;
	public static final int egeorgia = 26;
	public static final int esahara = 27;
	public static final int ehdr = 28;
	
	
	
	/**
	 * One ImageFilters instance is shared by every task and by static Apply calls.
	 */
	static ImageFilters imgFilter = new ImageFilters();
	int imgid=0;
	/**
	 * Static, so the previously disabled effect view is remembered across tasks; -1 means none has
	 * been chosen yet.
	 */
	public static int LastEffectPictureId = -1 ,CurrentEffectPictureId=-1;
	
	
	Handler handler = null; 
	ProgressDialog progressDialog;
	
	
	Dialog dialog;

	public ApplyEffect(Context context, final Activity ac, Handler handler) {
		this.ac = ac;
		this.handler = handler;
		this.context = context;

		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		dialog.setContentView(R.layout.dialog);
		// The dialog is shown as soon as the task is built, before execute; onPreExecute shows it
		// again.
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		GifMovieView gif1 = dialog.findViewById(R.id.gif);
		gif1.setMovieResource(R.drawable.selfie);
		gif1.setPaused(false);
		
		
	}
	
	@Override
	protected void onPreExecute() {
		
		
		super.onPreExecute();


		try{
			dialog.show();
		}

		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * eNormal and unknown numbers return src itself rather than a new bitmap.
	 */
	public static Bitmap Apply(int effect, Bitmap src) {
		Bitmap editpicture;

		switch(effect){
		case eNormal:
			editpicture = src;
			break;
		case eBrightnessEffect:
			// apply brightness effect
			editpicture = imgFilter.applyBrightnessEffect(src,80);
			break;
		case eDecreaseColorDepthEffect2:
			// apply decrease color depth effect
			editpicture = imgFilter.applyDecreaseColorDepthEffect(src,32);
			break;
		case eContrastEffect:
			// apply contrast effect
			editpicture = imgFilter.applyContrastEffect(src,30.0);
			break;
		case eGammaEffect:
			// apply gamma effect
			editpicture = imgFilter.applyGammaEffect(src,1.8, 1.8, 1.8);
			break;
		case eGreyscaleEffect:
			// apply greyscale effect
			editpicture = imgFilter.applyGreyscaleEffect(src);
			break;
		case eInvertEffect:
			// apply invert effect
			editpicture = imgFilter.applyInvertEffect(src);
			break;
		case eMeanRemovalEffect:
			// apply mean removal effect
			editpicture = imgFilter.applyMeanRemovalEffect(src);
			break;
		case eRoundCornerEffect1:
			// apply round corner effect
			editpicture = imgFilter.applyCircle(src);
			break;
		case eRoundCornerEffect2:
			// apply round corner effect
			editpicture = imgFilter.applySquare(src,700,700);
			break;
		case eRoundCornerEffect3:
			// apply round corner effect
			editpicture = imgFilter.applyRoundCornerEffect(src,1000);
			break;
		case eSepiaToningEffect1:
			// apply sepia toning effect
			editpicture = imgFilter.applySepiaToningEffect(src,10, 1.5, 0.6, .12);
			break;
		case eSepiaToningEffect2:
			// apply sepia toning effect
			editpicture = imgFilter.applySepiaToningEffect(src,10, 0.88, 2.45, 1.43);
			break;
		case eSepiaToningEffect3:
			// apply sepia toning effect
			editpicture = imgFilter.applySepiaToningEffect(src,10, 1.2, 0.87, 2.1);
			break;
		case eShadingFilter1:
			// apply shading filter
			editpicture = imgFilter.applyShadingFilter(src,Color.CYAN);
			break;
		case eShadingFilter2:
			// apply shading filter
			editpicture = imgFilter.applyShadingFilter(src,Color.YELLOW);
			break;
		case eTintEffect:
			// apply tint effect
			editpicture = imgFilter.applyTintEffect(src,100);
			break;
		case eWaterMarkEffect:
			// apply watermark effect
			editpicture = imgFilter.applyWaterMarkEffect(src,"Selfie",40, 40, Color.WHITE, 70 ,40, false);
			break;

		// Effects 18 to 28 map to PhotoProcessing filter numbers 1 to 11, that is the effect
		// number minus 17; for example esahara, 27, gives filter 10.
		case eInstafix:
			editpicture = PhotoProcessing.filterPhoto(src,1);
			break;
		case eansel:
			editpicture = PhotoProcessing.filterPhoto(src,2);
			break;
		case etestino:
			editpicture = PhotoProcessing.filterPhoto(src,3);
			break;
		case expro:
			editpicture = PhotoProcessing.filterPhoto(src,4);
			break;
		case eretro:
			editpicture = PhotoProcessing.filterPhoto(src,5);
			break;
		case ebw:
			editpicture = PhotoProcessing.filterPhoto(src,6);
			break;
		case esepia:
			editpicture = PhotoProcessing.filterPhoto(src,7);
			break;
		case ecyano:
			editpicture = PhotoProcessing.filterPhoto(src,8);
			break;
		case egeorgia:
			editpicture = PhotoProcessing.filterPhoto(src,9);
			break;
		case esahara:
			editpicture = PhotoProcessing.filterPhoto(src,10);
			break;
		case ehdr:
			editpicture = PhotoProcessing.filterPhoto(src,11);
			break;
		default:
			editpicture = src;
			break;

		}
				return editpicture;
	}

	@Override
	protected Bitmap doInBackground(Object... data) {
		// Callers must pass, in order, the Integer effect number, the source Bitmap and the
		// Integer id of the effect's view.
		Bitmap src = (Bitmap) data[1];
		int effect = (Integer)data[0];
		// Written on the background thread and read in onPostExecute on the UI thread.
		CurrentEffectPictureId = (Integer)data[2];

		return Apply(effect, src);
		
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		
		
		super.onPostExecute(result);
		
		Message msg = new Message();
		msg.obj = result;
		
		// The receiver gets the filtered bitmap in msg.obj; the what and arg fields are left at
		// their defaults.
		handler.sendMessage(msg);
		
		// re-enable the previously chosen effect thumbnail, disable the current one
		if (LastEffectPictureId != -1) {
			ac.findViewById(LastEffectPictureId).setEnabled(true);

		}
		// The current view stays disabled until a later task, treating it as the last one, enables
		// it again.
		ac.findViewById(CurrentEffectPictureId).setEnabled(false);
		
		LastEffectPictureId = CurrentEffectPictureId ;
		
		
		try {
			// This Handler binds to the UI thread's looper, since onPostExecute runs there, and
			// dismisses the dialog 10 milliseconds later.
			new Handler().postDelayed(new Runnable() {
				 
			 @Override 
			 public void run() {
			 dialog.dismiss(); 
			            } 
			        }, 10); 
			
        } catch (Exception e) {
            e.printStackTrace();
        }

		
	}
	


}

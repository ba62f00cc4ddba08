/*
 * Turns one camera shot into a saved, mirrored picture and an on-screen thumbnail. doInBackground
 * takes an Integer id and the shot's encoded bytes. It decodes them, flips the image horizontally,
 * re-encodes it as PNG and writes it to a numbered file in the public Pictures/selfie folder.
 * onPostExecute then sizes imageViews[id] to a fixed fraction of the screen, shows the bitmap
 * there and restarts the camera preview. The bitmap and index fields carry the result from the
 * background step to the UI step, so each instance serves a single execute call.
 */
package com.zalrimex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveShowPicture extends AsyncTask<Object, Void, Void>{

	
	int width;
	int height;
	Bitmap bitmap;
	BitmapFactory.Options options = new BitmapFactory.Options();
	final Matrix matrix = new Matrix();
	ImageView[] imageViews;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	int index;
	 Display display;
	 Point size;
	 Context context;
	 /* Create a File for saving an image or video */
	 private static File getOutputMediaFile(int type, int id, int index){
	     File mediaFile = null;
	     File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	               Environment.DIRECTORY_PICTURES), "selfie");
	     // A null return here makes doInBackground cancel the task, so nothing is written or
	     // shown.
	     if (! mediaStorageDir.exists()){
	         if (! mediaStorageDir.mkdirs()){
	             Log.d("selfie", "failed to create directory");
	             return null;
	         }
	     }
	     if (type == MEDIA_TYPE_IMAGE){
	
	         mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	         "Selfie_"+ index +".jpg");
	     } else if(type == MEDIA_TYPE_VIDEO) {
	
	         mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	         "VID_"+ index +".mp4");
	     } else {
	     return null;
	     }
	     return mediaFile;
	     }
	 
	@SuppressLint("NewApi")
	SaveShowPicture(Context context, ImageView[] imageViews) {
		
		 this.context = context;
		 
		 // inScaled false keeps the decoded bitmap at the source pixel size instead of scaling it
		 // by screen density.
		 options.inScaled = false;
		 options.inDither=false;
		 // mirror horizontally
		 matrix.preScale(-1, 1);
		
		 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		 display = wm.getDefaultDisplay();
		 size = new Point();
		
		 display.getRealSize(size);
		
		
		 // thumbnail size: half the screen, less 10%
		width=(size.x/2);
		// The compound assignment truncates back to int: a 1080-pixel-wide screen gives 540, then
		// 540 - 54.0 = 486.
		width-=width*0.1; 
		 
		height=size.y/2;
		height -= height*0.1;
		
		this.imageViews = imageViews;
			
		}
	
	
	
	@Override
	protected Void doInBackground(Object...data) {

		int id = (Integer)data[0];
		byte[] imageBytes = (byte[])data[1];
		// index selects both the file name and the ImageView slot that onPostExecute fills.
		index=id;
		
		File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE, id, index);
		if (pictureFile == null) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so there is no
			// thumbnail update and no preview restart.
			cancel(true);
			return null;
		}
		   
		 bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		 ByteArrayOutputStream stream = new ByteArrayOutputStream();  
		 bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		 byte[] byteArray = stream.toByteArray();
		// A shot that could not be saved gets no thumbnail.
		try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
			
			fos.write(byteArray);
			
			} catch (IOException e) {
				Log.d("selfie", "failed to save " + pictureFile);
				bitmap = null;
			} 
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		
		try
		{
			// An id beyond the array end throws here and is swallowed below, so that shot is saved
			// but is neither shown nor followed by startPreview.
			ViewGroup.LayoutParams parms= imageViews[index].getLayoutParams();
			parms.width=width;
			parms.height=height;
			imageViews[index].setLayoutParams(parms);
			imageViews[index].setImageBitmap(bitmap);
			
			index++;
			utl.cam.startPreview();
			
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			
		}
		catch(RuntimeException e)
		{
			// the camera was released by a pause; onResume opens it again
		}
		
	}

}

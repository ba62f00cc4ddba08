/*
 * Camera screen that previews the chosen camera and starts the timed four-photo burst. init reads
 * the "front" extra into utl.front, opens the camera through utl, wires the buttons and four
 * thumbnails, and sets the preview orientation. onPause releases the camera and light sensor;
 * onResume reopens them and cancels any burst still flagged. Switching cameras and pressing Back
 * after a capture both restart this activity from its own intent with a "front" extra. All input
 * handlers except the camera switch return early while CountDownAnimation.DisableTouch is set.
 */
package com.zalrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalrimex.editor.ImageCache;

import java.util.List;

public class MainActivity extends Activity implements SensorEventListener
{
    private String SCAN_PATH;
    private Camera mCamera;
    private CameraPreview mPreview;
    private FrameLayout preview;
    private ImageView btnRotate, btnMenu, btnCapture;
    /**
     * Set once a burst starts; makes Back restart the activity instead of finishing it.
     */
    private boolean AfterCapture = false;

    CountDownAnimation countDownAnimation;
    TextView txt;
    ImageView switchbtn;
    ImageView camerabtn;
    SensorManager smgr;
    Sensor msensor;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init()
    {
        // Without camera hardware nothing is set up, and the views get no listeners.
        if (utl.checkCameraHardware(this))
        {
            ac = this;

            ImageCache.initImageCache();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // With no extras, utl.front keeps its previous value.
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                utl.front = extras.getBoolean("front");
            }

            utl.ac = this;

            preview = findViewById(R.id.camera_preview);
            btnRotate = findViewById(R.id.switchbtn);
            btnMenu = findViewById(R.id.manubtn);
            btnCapture = findViewById(R.id.camerabtn);
            txt = findViewById(R.id.textnum);
            InitImages();

            // SetCamera may return null; then preview, listeners and orientation are skipped here,
            // and onResume tries to open the camera again.
            mCamera = utl.SetCamera(mCamera, this);
            smgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            msensor = smgr.getDefaultSensor(Sensor.TYPE_LIGHT);

            if (mCamera != null)
            {
                utl.SetPreview(this, mCamera, mPreview, preview);
                btnRotate.setOnClickListener(btnRotate_click);
                btnCapture.setOnClickListener(btnCapture_click);
                btnMenu.setOnClickListener(btnMenu_click);

                // The back camera gets a touch-screen icon because for it a tap on a thumbnail
                // also starts the burst (see imageclick).
                if (utl.front == true)
                    btnCapture.setImageResource(R.drawable.camerabtn);
                else
                    btnCapture.setImageResource(R.drawable.tuchscreenicon);

                DisplayOrientation();
            }
        }
    }

    View.OnClickListener btnCapture_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            capture();
        }
    };

    /**
     * Does nothing while a burst runs, or after one while the capture button is still hidden.
     * startCount 3 gives three countdown ticks and then four shots.
     */
    void capture()
    {
        if (CountDownAnimation.DisableTouch || btnCapture.getVisibility() == View.GONE)
            return;
        countDownAnimation = new CountDownAnimation(ac, txt, btnRotate, btnMenu, btnCapture, 3, getAssets());
        countDownAnimation.start();
        AfterCapture = true;
    }

    View.OnClickListener btnMenu_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

        }
    };

    View.OnClickListener btnRotate_click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            // Reuses this activity's own intent so other extras carry over;
            // overridePendingTransition(0, 0) around finish and the NO_ANIMATION flag make the
            // restart without a transition.
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("front", !utl.front);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);

            utl.playBeep(getAssets(), "change", 100);
        }
    };

    @Override
    protected void onStart()
    {
        super.onStart();
        try
        {
            // getExtras() returns null when the intent has no extras; the NullPointerException is
            // caught and the default transition stays.
            if (getIntent().getExtras().getBoolean("effect") == true)
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        } catch (NullPointerException e)
        {
        }
        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releasing here is what makes onResume reopen the camera; errors while unregistering the
        // sensor are ignored.
        closeCamera();

        try
        {
            smgr.unregisterListener(this);
        } catch (Exception e)
        {
        }
    }

    public void closeCamera()
    {
        if (mCamera != null)
        {
            // Preview and callback are stopped before release, and mCamera is nulled so onResume
            // knows to reopen.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // A burst still flagged when the screen returns is cancelled, and the buttons and
            // thumbnails are reset. Any exception in the block stops the remaining resets and is
            // ignored.
            if (CountDownAnimation.DisableTouch)
            {
                countDownAnimation.cancel();
                btnRotate.setVisibility(View.VISIBLE);
                btnCapture.setVisibility(View.VISIBLE);
                txt.setVisibility(View.GONE);
                utl.im[0].setVisibility(View.GONE);
                utl.im[1].setVisibility(View.GONE);
                utl.im[2].setVisibility(View.GONE);
                utl.im[3].setVisibility(View.GONE);
                CountDownAnimation.DisableTouch = false;
            }
        } catch (Exception e)
        {
        }

        utl.context = this;

        // If no camera opens, only a log line records it; SetPreview and DisplayOrientation still
        // run.
        if (mCamera == null)
        {
            mCamera = utl.SetCamera(mCamera, this);
            if (mCamera == null)
            {
                Log.d("selfie", "no camera to open");
            }
        }
        utl.SetPreview(this, mCamera, mPreview, preview);
        DisplayOrientation();

        // The light sensor is used only for the back camera; rate 0 is SENSOR_DELAY_FASTEST.
        if (utl.front == false && smgr != null)
            smgr.registerListener(this, msensor, 0);
    }

    View.OnClickListener imageclick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Thumbnails have two roles. After a burst, while the capture button is still hidden,
            // a tap opens that photo in BigPicture by its tag index. Before a burst, a tap with
            // the back camera starts one.
            if (CountDownAnimation.DisableTouch)
                return;

            if (btnCapture.getVisibility() == View.GONE)
            {
                try
                {
                    ImageView im = (ImageView) v;
                    im.buildDrawingCache();
                    Intent a = new Intent(MainActivity.this, BigPicture.class);
                    // The tag is stored as an Integer in InitImages; a missing or other tag
                    // throws, and the tap is ignored.
                    a.putExtra("i", (int) im.getTag());
                    startActivity(a);
                } catch (Exception e)
                {
                }
            } else
            {
                if (!utl.front)
                    capture();
            }
        }
    };

    public void InitImages()
    {
        // Shared through utl; index i holds the view tagged i.
        utl.im = new ImageView[4];
        utl.im[0] = findViewById(R.id.imageView1);
        utl.im[1] = findViewById(R.id.imageView2);
        utl.im[2] = findViewById(R.id.imageView3);
        utl.im[3] = findViewById(R.id.imageView4);

        utl.im[0].setOnClickListener(imageclick);
        utl.im[1].setOnClickListener(imageclick);
        utl.im[2].setOnClickListener(imageclick);
        utl.im[3].setOnClickListener(imageclick);

        try
        {
            utl.im[0].setTag(0);
            utl.im[1].setTag(1);
            utl.im[2].setTag(2);
            utl.im[3].setTag(3);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works out the device's natural orientation from the current rotation and configuration. A
     * phone turned sideways reports ROTATION_90 with a landscape configuration and gets portrait;
     * a tablet at ROTATION_0 with a landscape configuration gets landscape.
     */
    public int getDeviceDefaultOrientation()
    {

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && config.orientation == Configuration.ORIENTATION_PORTRAIT))
        {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else
        {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    private void DisplayOrientation()
    {
        try
        {
            if (mCamera != null)
            {
                // Saved for CountDownAnimation, which locks the screen to this rotation during a
                // burst.
                utl.rotation = getWindowManager().getDefaultDisplay().getRotation();
                mCamera.stopPreview();
                Camera.Parameters params = mCamera.getParameters();

                // On natural-portrait devices only the preview is turned, for example by 90 at
                // ROTATION_0; the picture rotation in params is left unchanged in this branch.
                if (getDeviceDefaultOrientation() != Configuration.ORIENTATION_LANDSCAPE)
                    switch (utl.rotation)
                    {
                        case Surface.ROTATION_0:
                            mCamera.setDisplayOrientation(90);
                            break;
                        case Surface.ROTATION_90:
                            mCamera.setDisplayOrientation(0);
                            break;
                        case Surface.ROTATION_180:
                            mCamera.setDisplayOrientation(270);
                            break;
                        case Surface.ROTATION_270:
                            mCamera.setDisplayOrientation(180);
                            break;
                    }
                else
                    switch (utl.rotation)
                    {
                        case Surface.ROTATION_0:
                            mCamera.setDisplayOrientation(0);
                            if (utl.front)
                                params.setRotation(270);
                            else
                                params.setRotation(90);
                            break;
                        case Surface.ROTATION_90:
                            mCamera.setDisplayOrientation(270);
                            params.setRotation(0);
                            break;
                        case Surface.ROTATION_180:
                            mCamera.setDisplayOrientation(180);
                            if (utl.front)
                                params.setRotation(90);
                            else
                                params.setRotation(270);
                            break;
                        case Surface.ROTATION_270:
                            mCamera.setDisplayOrientation(90);
                            params.setRotation(180);
                            break;
                    }
                // The preview was stopped above so parameters and display orientation could
                // change; it restarts after the preview view is attached again.
                mCamera.setParameters(params);
                utl.SetPreview(this, mCamera, mPreview, preview);
                mCamera.startPreview();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        if (CountDownAnimation.DisableTouch)
            return;

        // After a capture the controls stay hidden, so Back restarts the activity with the same
        // camera to show them again.
        if (AfterCapture)
        {
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("front", utl.front);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        } else
            finish();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Readings below 5 lux set utl.needflash; this is the handler's only effect.
        if (event.values[0] < 5)
        {
            utl.needflash = true;
        } else
            utl.needflash = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    public void header_click(View v)
    {
        if (CountDownAnimation.DisableTouch)
            return;
        String FACEBOOK_PAGE_ID = "000000000000000";
        String FACEBOOK_URL1 = "fb://page/" + FACEBOOK_PAGE_ID;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String urlToDecide = FACEBOOK_URL1;

        Uri uri = Uri.parse(urlToDecide);
        intent.setData(uri);

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // No Facebook app installed: fall back to the web page
        if (list.size() == 0)
        {
            urlToDecide = "https://www.facebook.com/pages/Example-Page/" + FACEBOOK_PAGE_ID;
            uri = Uri.parse(urlToDecide);
            intent.setData(uri);
        }
        startActivity(intent);
    }

    private MediaScannerConnection conn;

    public void gallary_click(View v)
    {
        if (CountDownAnimation.DisableTouch)
            return;
        Intent i = new Intent(getBaseContext(), Gallery.class);
        startActivity(i);
    }

    public void share_click(View v)
    {
        if (CountDownAnimation.DisableTouch)
            return;
        // Shares a plain-text store link through the system chooser.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.zalrimex";
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out the new version of Selfie Happy Camera.");
        startActivity(Intent.createChooser(sharingIntent, "Share - Selfie Happy Camera :) "));
    }

    private static final String FILE_TYPE = "image/*";

    public String[] allFiles;
    private Activity ac;

    public void shop_click(View v)
    {
        if (CountDownAnimation.DisableTouch)
            return;

        // Shows a picture full screen in an untitled dialog with a transparent background; tapping
        // the picture closes it.
        final Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
            }
        });

        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.shoppage));
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                builder.dismiss();
            }
        });
        builder.addContentView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.show();
    }
}

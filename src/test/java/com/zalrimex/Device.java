package com.zalrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.zalrimex.editor.ApplyEffect;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host: a device with a back camera (0) and a front camera (1), a light sensor and sound, a
 * launcher that starts the app, and the system that starts each activity the app asks for.
 */
final class Device
{
    static Context app;
    static Sensor light;
    /** The sounds played, in order. */
    static final List<DataSource> played = new ArrayList<>();
    /** The app's background work, run by settle(). */
    static PausedExecutorService background;
    /** The activity started last. */
    static ActivityController<? extends Activity> screen;

    static void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // Camera 0 faces back and camera 1 front, the order utl.SetCamera walks.
        for (int id = 0; id < 2; id++)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(light);
        played.clear();
        // Every prepared sound is recorded; each lasts 150 ms and prepares at once, so completion
        // comes on the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(150, 0);
        });
        // animation frames follow the clock instead of pushing it on
        ShadowChoreographer.setPaused(true);
        // AsyncTask work waits here until settle runs it, so tests can check the state before
        // loading finishes.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        JpegCamera.flashOfShots.clear();
        // the app's static state as a new process has it
        utl.front = false;
        utl.needflash = false;
        CountDownAnimation.DisableTouch = false;
        Photos.init_photo_finish_loading();
        ApplyEffect.LastEffectPictureId = -1;
    }

    /** Starts the launcher activity of the manifest, as the device's launcher does. */
    static ActivityController<? extends Activity> launch() throws Exception
    {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher activity in the manifest; get(0) throws if none is declared.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        return start(main.setClassName(info.packageName, info.name));
    }

    /** From the app's start to the camera screen. */
    static MainActivity camera() throws Exception
    {
        return (MainActivity) follow(launch().get()).get();
    }

    /** Starts the activity that from asked for last. */
    static ActivityController<? extends Activity> follow(Activity from) throws Exception
    {
        // getNextStartedActivity consumes the intent, so each request is followed once; with none
        // pending start fails on the null intent.
        return start(shadowOf(from).getNextStartedActivity());
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception
    {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        screen = Robolectric.buildActivity(type, intent).setup();
        return screen;
    }

    /** Runs the app's background work and what it posts back, frame by frame, until nothing is left. */
    static void settle()
    {
        // Background work and its results can queue more work, so the loop repeats until the
        // executor is empty.
        do
        {
            background.runAll();
            // Six 17 ms steps, about 100 ms, let posted results and a few animation frames run.
            for (int frame = 0; frame < 6; frame++)
                idleFor(17);
        } while (background.hasQueuedTasks());
    }

    static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap on the capture button and the whole burst. */
    static void burst(MainActivity main)
    {
        main.findViewById(R.id.camerabtn).performClick();
        // 10 s on the clock is enough for the whole burst, and settle then finishes what it
        // queued.
        idleFor(10000);
        settle();
    }

    static int plays(String sound) throws IOException
    {
        DataSource source;
        // This builds the same DataSource that playing the asset records, so equals matches its
        // plays.
        try (AssetFileDescriptor asset = app.getAssets().openFd(sound + ".wav"))
        {
            source = DataSource.toDataSource(asset);
        }
        int n = 0;
        // Every play of the sound counts, repeats included.
        for (DataSource s : played)
            if (s.equals(source))
                n++;
        return n;
    }

    static boolean visible(Activity a, int id)
    {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

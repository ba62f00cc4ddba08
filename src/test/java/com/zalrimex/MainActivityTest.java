/*
 * Robolectric tests of the camera screen and the screens it leads to. They cover the back-camera
 * preview, switching to the front camera, the countdown burst of four shots saved into
 * Pictures/selfie and shown as thumbnails, flash chosen from the light sensor, back and pause
 * handling, a failed save, opening a shot, the header link, the gallery, sharing and the shop
 * dialog. Each test gets a fresh device from Device.setUp and mostly drives a screen from
 * Device.camera. utl.cam is read as the camera currently open, and JpegCamera.flashOfShots counts
 * the shots actually taken.
 */
package com.zalrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrimex.editor.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest
{
    /**
     * Thumbnail views in shot order: entry n shows shot n.
     */
    private final int[] thumbnails = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};

    @Before
    public void setUp()
    {
        Device.setUp();
    }

    /**
     * Returns the resource id that the image view's current drawable was created from.
     */
    private static int drawableOf(MainActivity main, int id)
    {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static File selfieDir()
    {
        // The folder where the burst writes Selfie_n files.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selfie");
    }

    /**
     * Delivers one reading of the given lux to every listener registered for Device.light.
     */
    private static void light(float lux)
    {
        shadowOf(Device.app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(Device.light).setValues(new float[]{lux}).build());
    }

    @Test
    public void previewOfTheBackCamera() throws Exception
    {
        MainActivity main = Device.camera();
        // Camera id 0 is the back camera, and Start prints it as "back".
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(((FrameLayout) main.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        assertTrue(shadowOf(utl.cam).isPreviewing());
        assertEquals(90, shadowOf(utl.cam).getDisplayOrientation());
        // The back camera shows tuchscreenicon as its capture button, while the front camera shows
        // camerabtn instead.
        assertEquals(R.drawable.tuchscreenicon, drawableOf(main, R.id.camerabtn));
    }

    @Test
    public void switchRestartsWithTheFrontCamera() throws Exception
    {
        MainActivity main = Device.camera();
        main.findViewById(R.id.switchbtn).performClick();
        // Switching finishes this screen and plays "change" once. Device.follow then opens the
        // activity it started.
        assertTrue(main.isFinishing());
        assertEquals(1, Device.plays("change"));

        MainActivity front = (MainActivity) Device.follow(main).get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.camerabtn, drawableOf(front, R.id.camerabtn));
        assertTrue(shadowOf(utl.cam).isPreviewing());
    }

    @Test
    public void burstCountsDownAndTakesFourShots() throws Exception
    {
        MainActivity main = Device.camera();
        TextView number = main.findViewById(R.id.textnum);
        // One tap starts the countdown. The capture, switch and menu buttons hide, and the number
        // uses a typeface that differs from a default TextView's.
        main.findViewById(R.id.camerabtn).performClick();
        Device.settle();
        assertEquals(1, Device.plays("counting"));
        assertFalse(Device.visible(main, R.id.camerabtn) || Device.visible(main, R.id.switchbtn) || Device.visible(main, R.id.manubtn));
        assertNotSame(new TextView(main).getTypeface(), number.getTypeface());
        // The number steps 3, 2, 1 and then "selfie", one second apart. DisableTouch stays true
        // until the burst ends.
        assertEquals("3", number.getText().toString());
        Device.idleFor(1000);
        assertEquals("2", number.getText().toString());
        Device.idleFor(1000);
        assertEquals("1", number.getText().toString());
        Device.idleFor(1000);
        assertEquals("selfie", number.getText().toString());
        assertTrue(CountDownAnimation.DisableTouch);
        // Another 7000 ms lets all four shots run before touch is enabled again.
        Device.idleFor(7000);
        Device.settle();

        assertFalse(CountDownAnimation.DisableTouch);
        assertEquals(4, Device.plays("Camera"));
        for (int n = 0; n < 4; n++)
        {
            // Each shot n yields a .selfie file and a .jpg file, a memory-cache entry under key n,
            // its finish flag and a bitmap thumbnail.
            assertTrue(new File(selfieDir(), "Selfie_" + n + ".selfie").length() > 0);
            assertTrue(new File(selfieDir(), "Selfie_" + n + ".jpg").length() > 0);
            assertNotNull(ImageCache.getBitmapFromMemCache(n));
            assertTrue(Photos.Photo_finish_loading[n]);
            assertTrue(((ImageView) main.findViewById(thumbnails[n])).getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void secondTapDuringABurstIsIgnored() throws Exception
    {
        MainActivity main = Device.camera();
        main.findViewById(R.id.camerabtn).performClick();
        // Partway through the countdown, a second capture call and a thumbnail tap are both
        // ignored. Only one countdown sound and four shots in total are recorded.
        Device.idleFor(3500);
        main.capture();
        main.findViewById(R.id.imageView1).performClick();
        Device.idleFor(10000);
        Device.settle();
        assertEquals(1, Device.plays("counting"));
        assertEquals(4, JpegCamera.flashOfShots.size());
    }

    @Test
    public void tapOnAThumbnailBeforeACaptureStartsABurstWithTheBackCameraOnly() throws Exception
    {
        MainActivity main = Device.camera();
        main.findViewById(R.id.switchbtn).performClick();
        MainActivity front = (MainActivity) Device.follow(main).get();
        // On the front camera, a thumbnail tap before any capture starts nothing. After switching
        // back to the back camera, the same tap starts a burst.
        front.findViewById(R.id.imageView2).performClick();
        assertFalse(CountDownAnimation.DisableTouch);

        front.findViewById(R.id.switchbtn).performClick();
        MainActivity back = (MainActivity) Device.follow(front).get();
        back.findViewById(R.id.imageView2).performClick();
        assertTrue(CountDownAnimation.DisableTouch);
    }

    @Test
    public void darkUsesTheFlashAndLightDoesNot() throws Exception
    {
        MainActivity main = Device.camera();
        // At 2 lux every shot uses the flash, and at 5 lux none does. The flash list is cleared in
        // between because it accumulates across bursts.
        light(2);
        Device.burst(main);
        assertEquals(Arrays.asList("on", "on", "on", "on"), JpegCamera.flashOfShots);

        main.onBackPressed();
        main = (MainActivity) Device.follow(main).get();
        JpegCamera.flashOfShots.clear();
        light(5);
        Device.burst(main);
        assertEquals(Arrays.asList("off", "off", "off", "off"), JpegCamera.flashOfShots);
    }

    @Test
    public void backBeforeACaptureCloses() throws Exception
    {
        // Going back before any capture just finishes the screen without starting another.
        MainActivity main = Device.camera();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backAfterACaptureRestartsWithTheSameCameraAndNoThumbnails() throws Exception
    {
        // Take a burst on the front camera first. Going back should then restart with camera id 1,
        // all thumbnails reset to the placeholder and the capture button visible.
        MainActivity main = Device.camera();
        main.findViewById(R.id.switchbtn).performClick();
        main = (MainActivity) Device.follow(main).get();
        Device.burst(main);
        main.onBackPressed();
        assertTrue(main.isFinishing());

        MainActivity again = (MainActivity) Device.follow(main).get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        for (int id : thumbnails)
            assertEquals(R.drawable.thumbnail, drawableOf(again, id));
        assertTrue(Device.visible(again, R.id.camerabtn));
    }

    @Test
    public void pauseDuringABurstReleasesTheCameraAndResumeRestoresTheButtons() throws Exception
    {
        // Pausing one second into the countdown releases the camera. Resuming restores the
        // buttons, hides the number and previews a newly opened utl.cam. With no shot recorded
        // even 10 s later, the pause cancelled the burst.
        MainActivity main = Device.camera();
        ActivityController<? extends Activity> screen = Device.screen;
        main.findViewById(R.id.camerabtn).performClick();
        Device.idleFor(1000);
        Camera camera = utl.cam;
        screen.pause();
        assertTrue(shadowOf(camera).isReleased());

        screen.resume();
        assertFalse(CountDownAnimation.DisableTouch);
        assertTrue(Device.visible(main, R.id.camerabtn) && Device.visible(main, R.id.switchbtn) && Device.visible(main, R.id.manubtn));
        assertFalse(Device.visible(main, R.id.textnum));
        assertTrue(shadowOf(utl.cam).isPreviewing());
        Device.idleFor(10000);
        assertTrue(JpegCamera.flashOfShots.isEmpty());
    }

    @Test
    public void aShotThatCannotBeSavedShowsNoThumbnailAndTheBurstGoesOn() throws Exception
    {
        MainActivity main = Device.camera();
        // A directory with the name of the first shot's jpg makes that save fail. The first
        // thumbnail's drawable then holds no bitmap, while the fourth still does.
        assertTrue(new File(selfieDir(), "Selfie_0.jpg").mkdirs());
        Device.burst(main);
        assertNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView4)).getDrawable()).getBitmap());
    }

    @Test
    public void withoutCameraHardwareTheScreenStillOpens() throws Exception
    {
        // With no camera info and the camera feature switched off, the screen still opens and
        // shows its capture button.
        ShadowCamera.clearCameraInfo();
        shadowOf(Device.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        MainActivity main = (MainActivity) Device.start(new Intent(Device.app, MainActivity.class)).get();
        assertTrue(Device.visible(main, R.id.camerabtn));
    }

    @Test
    public void tapOnAShotOpensItsPicture() throws Exception
    {
        MainActivity main = Device.camera();
        Device.burst(main);
        // The third thumbnail opens BigPicture with extra "i" set to 2, so shot indexes are
        // zero-based.
        main.findViewById(R.id.imageView3).performClick();
        Intent big = shadowOf(main).getNextStartedActivity();
        assertEquals(BigPicture.class.getName(), big.getComponent().getClassName());
        assertEquals(2, big.getIntExtra("i", -1));
    }

    @Test
    public void headerOpensThePageInTheAppOrElseOnTheWeb() throws Exception
    {
        MainActivity main = Device.camera();
        // With nothing resolving the fb link, the header opens an https page. Once an activity is
        // registered for the fb intent, the next tap uses the fb scheme.
        main.header_click(null);
        assertEquals("https", shadowOf(main).getNextStartedActivity().getData().getScheme());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "page.viewer";
        app.activityInfo.name = "page.viewer.Page";
        Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        shadowOf(Device.app.getPackageManager()).addResolveInfoForIntent(fb, app);
        main.header_click(null);
        assertEquals("fb", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void galleryShowsTheSavedPicturesInTheViewer() throws Exception
    {
        MainActivity main = Device.camera();
        Device.burst(main);
        main.gallary_click(null);
        Gallery gallery = (Gallery) Device.follow(main).get();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue(new File(view.getData().getPath()).getParentFile().equals(selfieDir()));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryWithoutPicturesJustCloses() throws Exception
    {
        // With no saved pictures, Gallery starts nothing and just finishes.
        Gallery gallery = (Gallery) Device.start(new Intent(Device.app, Gallery.class)).get();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void shareOffersTheStoreLink() throws Exception
    {
        MainActivity main = Device.camera();
        // Sharing opens a chooser that wraps an ACTION_SEND with a subject and text ending in the
        // app's store id.
        main.share_click(null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.zalrimex"));
        assertNotNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shopShowsItsPageUntilTapped() throws Exception
    {
        MainActivity main = Device.camera();
        // The shop dialog's content is a single image of shoppage, and tapping it dismisses the
        // dialog.
        main.shop_click(null);
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop.isShowing());
        ImageView page = (ImageView) ((FrameLayout) shop.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.shoppage, shadowOf(page.getDrawable()).getCreatedFromResId());
        page.performClick();
        assertFalse(shop.isShowing());
    }
}

/*
 * Robolectric tests of the full-size picture screen, driven from the app's own start. Most tests
 * boot the simulated device, run a burst from the camera screen and tap a thumbnail. They then
 * compare the shown bitmap with the burst's cached bitmaps and the files in Pictures/selfie. After
 * each action that changes the picture, Device.settle runs the queued background work and the
 * frames it posts before any assertion.
 */
package com.zalrimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalrimex.editor.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode gives bitmaps real pixel data, which the PNG byte comparison in the discard
 * test relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigPictureTest
{
    @Before
    public void setUp()
    {
        // Without this reset, static app state and recorded sounds from an earlier test would leak
        // into the next one.
        Device.setUp();
    }

    /** From the app's start: a burst, then a tap on thumbnail i. */
    static BigPicture open(int i) throws Exception
    {
        MainActivity main = Device.camera();
        Device.burst(main);
        // Thumbnails are indexed in shot order, so i 0 to 3 picks imageView1 to imageView4.
        main.findViewById(new int[]{R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4}[i]).performClick();
        // The click only asks for BigPicture; follow starts the intent the camera screen requested
        // last.
        BigPicture big = (BigPicture) Device.follow(main).get();
        // Lets the screen's background loading finish, so the picture is set before the test looks
        // at it.
        Device.settle();
        return big;
    }

    static Bitmap shown(BigPicture big)
    {
        // Call only once the picture is loaded; before that the view has no drawable to take a
        // bitmap from.
        return ((BitmapDrawable) ((ImageView) big.findViewById(R.id.Bigimage)).getDrawable()).getBitmap();
    }

    static File selfie(int i)
    {
        // The same path takePhoto writes each shot to, so tests can read or overwrite raw shot i.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selfie"),
                "Selfie_" + i + ".selfie");
    }

    private static long vibrated(BigPicture big)
    {
        // The duration the shadow vibrator last recorded for this screen's vibrator.
        return shadowOf(big.getSystemService(Vibrator.class)).getMilliseconds();
    }

    @Test
    public void showsThePictureTapped() throws Exception
    {
        BigPicture big = open(2);
        // assertSame, not equals: the screen must show the very bitmap the burst cached for shot
        // 2.
        assertSame(ImageCache.getBitmapFromMemCache(2), shown(big));
        assertTrue(Device.visible(big, R.id.manuView));
        RoboMenu menu = new RoboMenu(big);
        big.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
    }

    @Test
    public void waitsBehindTheLoadingDialogUntilThePictureIsTaken() throws Exception
    {
        MainActivity main = Device.camera();
        // After 3.5 s the burst has not yet delivered shot 1, which the loading-dialog checks
        // below depend on.
        main.findViewById(R.id.camerabtn).performClick();
        Device.idleFor(3500);
        // Started directly with extra i = 1, not by a thumbnail tap, because the thumbnail does
        // not exist yet.
        BigPicture big = (BigPicture) Device.start(new Intent(main, BigPicture.class).putExtra("i", 1)).get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.gif) instanceof GifMovieView);
        assertNull(((ImageView) big.findViewById(R.id.Bigimage)).getDrawable());

        // One more second lets shot 1 arrive; settle then runs the screen's loading, which hides
        // the dialog.
        Device.idleFor(1000);
        Device.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSame(ImageCache.getBitmapFromMemCache(1), shown(big));
    }

    @Test
    public void arrowsBrowseTheFourPicturesAndVibratePastEitherEnd() throws Exception
    {
        BigPicture big = open(0);
        // From picture 0 the left arrow has nowhere to go: the picture stays and a 50 ms vibration
        // marks the end.
        big.findViewById(R.id.Mainarrowleft).performClick();
        Device.settle();
        assertEquals(50, vibrated(big));
        assertSame(ImageCache.getBitmapFromMemCache(0), shown(big));

        for (int i = 1; i <= 3; i++)
        {
            big.findViewById(R.id.Mainarrowright).performClick();
            Device.settle();
            assertSame(ImageCache.getBitmapFromMemCache(i), shown(big));
        }
        // Clears the recorded vibration so the next check proves that the right edge vibrates on
        // its own.
        ShadowVibrator.reset();
        big.findViewById(R.id.Mainarrowright).performClick();
        Device.settle();
        assertEquals(50, vibrated(big));
        // The intent's i extra follows the current picture and stays 3 after the step that fails.
        assertEquals(3, big.getIntent().getIntExtra("i", -1));
    }

    private static void swipe(View view, float fromX, float toX)
    {
        // Four events 10 ms apart along y = 200: travel of 200 px in 30 ms is far above both
        // listener thresholds of 100. Because there is no vertical travel, the horizontal branch
        // decides.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void swipesBrowseThePictures() throws Exception
    {
        BigPicture big = open(1);
        View picture = big.findViewById(R.id.Bigimage);
        // Travel of +200 px is onSwipeRight, which moves from picture 1 to 2.
        swipe(picture, 50, 250);
        Device.settle();
        assertSame(ImageCache.getBitmapFromMemCache(2), shown(big));
        // Each right-to-left swipe steps back one picture: 2 to 1, then 1 to 0.
        swipe(picture, 250, 50);
        Device.settle();
        swipe(picture, 250, 50);
        Device.settle();
        assertSame(ImageCache.getBitmapFromMemCache(0), shown(big));
    }

    @Test
    public void refreshShowsTheUneditedPicture() throws Exception
    {
        BigPicture big = open(1);
        // Refresh puts back src, the unedited bitmap, with CENTER_CROP scaling.
        big.refresh_click(null);
        assertSame(big.src, shown(big));
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) big.findViewById(R.id.Bigimage)).getScaleType());
    }

    @Test
    public void shareSendsATimestampedCopy() throws Exception
    {
        BigPicture big = open(3);
        big.sherebtn_click(null);
        Intent chooser = shadowOf(big).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent; its EXTRA_STREAM uri points at the copied file.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File copy = new File(stream.getPath());
        // The copy's name is Selfie_, eight digits, an underscore, six digits, then .jpg.
        assertTrue(copy.getName().matches("Selfie_\\d{8}_\\d{6}\\.jpg"));
        // The copy holds the raw shot's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(selfie(3).toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void saveAddsThePictureToTheGalleryAndCloses() throws Exception
    {
        BigPicture big = open(0);
        big.okbtn_click(null);
        // Saving first inserts into MediaStore's external images, and the first recorded insert is
        // the one checked.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(big.getContentResolver()).getInsertStatements().get(0).getUri());
        // Exactly one path reaches the media scanner, the timestamped copy checked below.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        File copy = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertTrue(copy.getName().matches("Selfie_\\d{8}_\\d{6}\\.jpg"));
        assertArrayEquals(Files.readAllBytes(selfie(0).toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("The image Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(big.isFinishing());
    }

    @Test
    public void discardWritesTheUneditedPictureBackAndCloses() throws Exception
    {
        BigPicture big = open(2);
        // The shot file is first overwritten with three arbitrary bytes, so a match afterwards
        // proves the discard rewrote it.
        Files.write(selfie(2).toPath(), new byte[]{1, 2, 3});
        big.deletebtn_click(null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Expected bytes are src compressed as PNG at quality 100.
        big.src.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(selfie(2).toPath()));
        assertTrue(big.isFinishing());
    }

    @Test
    public void backClosesFromTheMenuAndLeavesTheEffectsPanelForTheMenu() throws Exception
    {
        BigPicture big = open(1);
        // Edit swaps the menu for the effects panel. The first back returns to the menu and arrows
        // without closing, and only the second back finishes the screen.
        big.editbtn_click(null);
        Device.settle();
        assertTrue(Device.visible(big, R.id.effectsView));
        big.onBackPressed();
        assertFalse(big.isFinishing());
        assertTrue(Device.visible(big, R.id.manuView) && Device.visible(big, R.id.Mainarrowleft));
        assertFalse(Device.visible(big, R.id.effectsView));
        big.onBackPressed();
        assertTrue(big.isFinishing());
    }
}

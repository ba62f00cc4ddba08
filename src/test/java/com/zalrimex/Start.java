/*
 * Runs one launch end to end and prints the visible view tree of the intro screen and then of the
 * camera screen it opens. It also prints which camera is open, whether it is previewing and how
 * many sounds were played. It passes only when the second screen is a MainActivity with a
 * previewing camera.
 */
package com.zalrimex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the app as a device does (the README's start command) and prints each screen it shows
 * until the camera screen is up with its preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Device.setUp();
        Activity intro = Device.launch().get();
        show(intro);
        // The camera screen is whatever the intro started, and the 1000 ms idle lets it come up
        // before its views are printed.
        Activity main = Device.follow(intro).get();
        Device.idleFor(1000);
        show(main);
        // Camera id 0 is printed as back, and any other id as front.
        System.out.println("camera opened: " + (ShadowCamera.getLastOpenedCameraId() == 0 ? "back" : "front")
                + ", previewing: " + shadowOf(utl.cam).isPreviewing());
        System.out.println("sounds played: " + Device.played.size());
        assertTrue(main instanceof MainActivity && shadowOf(utl.cam).isPreviewing());
    }

    private static void show(Activity activity)
    {
        // The header line names the screen and adds "(finishing)" when it is closing, as the intro
        // does once the camera screen has been started.
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        show(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    /**
     * Walks the view tree depth first, adding two spaces of indent per level. A view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void show(View view, String indent)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // An id is printed only when the view has one, by its resource entry name: for example "
        // #textnum".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        // A TextView prints its text in quotes, and an ImageView with a drawable prints " showing
        // a picture". Any other view prints just its class and id.
        String what = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " showing a picture" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + what);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}

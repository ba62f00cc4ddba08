package com.zalrimex;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Opens the saved pictures of Pictures/selfie in the device's picture viewer; with none saved it
 * just closes.
 */
public class Gallery extends Activity
{
    private static final String FILE_TYPE = "image/*";
    public String[] allFiles;
    private String SCAN_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "selfie");
        allFiles = folder.list(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                // Only .jpg files are listed; the burst's Selfie_i.selfie files do not match.
                return name.endsWith(".jpg");
            }
        });
        // list returns null when the folder is missing or unreadable, and an empty array when it
        // holds no picture; either way the activity just closes.
        if (allFiles != null && allFiles.length > 0)
        {
            // list gives no order, so sorting by name makes the first path the same on every open.
            Arrays.sort(allFiles);
            String[] paths = new String[allFiles.length];
            for (int i = 0; i < allFiles.length; i++)
                paths[i] = new File(folder, allFiles[i]).getAbsolutePath();
            // The scan lists the pictures in the device's gallery; the viewer opens at the first.
            MediaScannerConnection.scanFile(this, paths, null, null);
            SCAN_PATH = paths[0];
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(SCAN_PATH)), FILE_TYPE);
            startActivity(intent);
        }
        // Finishes in every case; the viewer runs as its own activity.
        finish();
    }
}

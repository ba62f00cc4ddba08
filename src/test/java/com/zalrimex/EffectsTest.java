/*
 * Robolectric tests of the picture editor's effects, with native graphics so that bitmap pixels
 * are really computed. The first two tests reach a BigPicture screen through BigPictureTest.open,
 * open the effects panel with the edit button and read the result back through BigPictureTest
 * helpers. The third calls ApplyEffect.Apply directly on a synthetic gradient bitmap. Each test
 * starts from Device.setUp, which runs before every test.
 */
package com.zalrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zalrimex.editor.ApplyEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest
{
    @Before
    public void setUp()
    {
        Device.setUp();
    }

    /**
     * Finds effect thumbnail i by its resource name, built as "effect" plus the index in the app's
     * package. For example, i = 6 looks up the id named effect6.
     */
    private static ImageView effect(BigPicture big, int i)
    {
        return big.findViewById(big.getResources().getIdentifier("effect" + i, "id", "com.zalrimex"));
    }

    @Test
    public void panelShowsTheEffectThumbnailsInTwoPasses() throws Exception
    {
        BigPicture big = BigPictureTest.open(1);
        big.editbtn_click(null);
        // The dialog must be showing straight after the edit tap and gone once Device.settle has
        // run, so the thumbnails are produced between these two checks.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Device.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Device.visible(big, R.id.effectsView) && Device.visible(big, R.id.arrowright));
        assertFalse(Device.visible(big, R.id.manuView));
        for (int i = 0; i < ApplyEffect.NumberOfEffects; i++)
        {
            ImageView thumbnail = effect(big, i);
            // Each thumbnail's tag holds its own effect index, and the loop relies on that to map
            // a view back to its code.
            assertEquals(i, thumbnail.getTag());
            // Effects 7 and 17 keep a drawable resource (sharpen and mark) as their thumbnail.
            // Every other index must carry a rendered BitmapDrawable.
            if (i == 7 || i == 17)
                assertEquals(i == 7 ? R.drawable.effect_sharpen : R.drawable.effect_mark,
                        shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
            else
                assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        }

        // Tapping the picture swaps the panels back, so the menu view shows again and the effects
        // view hides.
        big.image_click(null);
        assertTrue(Device.visible(big, R.id.manuView));
        assertFalse(Device.visible(big, R.id.effectsView));
    }

    @Test
    public void tapOnAnEffectAppliesItToThePictureAndItsFile() throws Exception
    {
        BigPicture big = BigPictureTest.open(2);
        big.editbtn_click(null);
        Device.settle();
        // Effect 6 is the one checked as an inversion below.
        effect(big, 6).performClick();
        Device.settle();
        Bitmap inverted = BigPictureTest.shown(big);
        // Each channel is inverted by XOR with 0xFF, so a source red of 100 must show as 155.
        assertEquals(Color.red(big.src.getPixel(10, 10)) ^ 0xFF, Color.red(inverted.getPixel(10, 10)));
        Bitmap saved = BitmapFactory.decodeFile(BigPictureTest.selfie(2).getPath());
        // The decoded file is compared with a tolerance below 8 rather than exactly, so small
        // encoding differences in the saved copy still pass.
        assertTrue(Math.abs(Color.blue(inverted.getPixel(10, 10)) - Color.blue(saved.getPixel(10, 10))) < 8);
        // The thumbnail of the applied effect is disabled. After effect 20 is applied, effect 6 is
        // enabled again, so only the current effect stays disabled.
        assertFalse(effect(big, 6).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        effect(big, 20).performClick();
        Device.settle();
        assertTrue(effect(big, 6).isEnabled());
        assertFalse(effect(big, 20).isEnabled());
    }

    @Test
    public void eachCodeGivesItsOwnResultFromThePixels()
    {
        // Every channel varies with position, so any effect has something to change: red runs 30
        // to 220, green 20 to 209 and blue 20 to 178. Pixel (0,0) is rgb(30,20,20).
        Bitmap src = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 96; x++)
            for (int y = 0; y < 64; y++)
                src.setPixel(x, y, Color.rgb(x * 2 + 30, y * 3 + 20, (x + y) % 200 + 20));
        // Apply hands back the very same bitmap for eNormal and for the out-of-range code
        // NumberOfEffects.
        assertSame(src, ApplyEffect.Apply(ApplyEffect.eNormal, src));
        assertSame(src, ApplyEffect.Apply(ApplyEffect.NumberOfEffects, src));

        Bitmap[] results = new Bitmap[ApplyEffect.NumberOfEffects];
        // Each code from 1 up must return a new bitmap that differs from the source and from the
        // result of every lower code. That gives pairwise comparisons over all the results.
        for (int i = 1; i < results.length; i++)
        {
            results[i] = ApplyEffect.Apply(i, src);
            assertNotSame(src, results[i]);
            assertFalse("effect " + i, results[i].sameAs(src));
            for (int j = 1; j < i; j++)
                assertFalse("effects " + j + " and " + i, results[i].sameAs(results[j]));
        }
        // Inverting pixel (0,0), rgb(30,20,20), gives rgb(225,235,235).
        assertEquals(Color.rgb(255 - 30, 255 - 20, 255 - 20), results[ApplyEffect.eInvertEffect].getPixel(0, 0));
        int grey = results[ApplyEffect.eGreyscaleEffect].getPixel(40, 30);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        // The first round-corner effect makes the corner pixel transparent, while the centre
        // (48,32) of the 96x64 image stays fully opaque.
        assertEquals(0, Color.alpha(results[ApplyEffect.eRoundCornerEffect1].getPixel(0, 0)));
        assertEquals(255, Color.alpha(results[ApplyEffect.eRoundCornerEffect1].getPixel(48, 32)));
        // The second round-corner effect outputs a width of 700 even though the source is only 96
        // wide.
        assertEquals(700, results[ApplyEffect.eRoundCornerEffect2].getWidth());
        // The watermark effect leaves the bottom-left pixel (5,60) unchanged.
        assertEquals(src.getPixel(5, 60), results[ApplyEffect.eWaterMarkEffect].getPixel(5, 60));
    }
}

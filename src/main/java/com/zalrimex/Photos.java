/*
 * Keeps a static flag for each of the four burst photos telling whether it has finished loading.
 * The flags are cleared before a burst, and Enable_photo_bool maps the names Selfie_0.selfie to
 * Selfie_3.selfie onto indexes 0 to 3.
 */
package com.zalrimex;

public class Photos
{

    public static boolean[] Photo_finish_loading = new boolean[4];

    public static void init_photo_finish_loading()
    {
        for (int i = 0; i < Photo_finish_loading.length; i++)
        {
            Photo_finish_loading[i] = false;
        }
    }

    /**
     * Any other name changes nothing; a null name throws NullPointerException from equals.
     */
    public static void Enable_photo_bool(String Picture)
    {
        if (Picture.equals("Selfie_0.selfie"))
        {
            Photo_finish_loading[0] = true;
        } else if (Picture.equals("Selfie_1.selfie"))
        {
            Photo_finish_loading[1] = true;
        } else if (Picture.equals("Selfie_2.selfie"))
        {
            Photo_finish_loading[2] = true;
        } else if (Picture.equals("Selfie_3.selfie"))
        {
            Photo_finish_loading[3] = true;
        }
    }
}

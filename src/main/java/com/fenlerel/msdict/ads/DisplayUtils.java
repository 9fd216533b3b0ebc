package com.fenlerel.msdict.ads;

import android.content.res.Resources;

public class DisplayUtils
{
    /**
     * Converts density-independent pixels to pixels with the system display density.
     */
    public static float dpToPx(float dp)
    {
        // Uses the system density, so 50 dp on a density-2 screen gives 100 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}

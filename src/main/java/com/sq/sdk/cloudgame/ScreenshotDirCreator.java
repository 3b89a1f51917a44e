/*
 * Runnable that creates the directory named by ScreenshotManager.screenshotDir when it does not
 * already exist, logging success or failure.
 */
package com.sq.sdk.cloudgame;

import java.io.File;

public class ScreenshotDirCreator implements Runnable
{
    public final ScreenshotManager manager;

    public ScreenshotDirCreator(ScreenshotManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        try
        {
            File f = new File(ScreenshotManager.screenshotDir);
            if (!f.exists())
            {
                // mkdir creates only the last path element, so the parent directory must already
                // exist.
                f.mkdir();
                Log.i("ScreenshotHelper", "createScreenshotDir success");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i("ScreenshotHelper", "createScreenshotDir failed");
        }
    }
}

package com.quanevo.bfg.placeholder;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Java face of the game's native core, which is the engine and is not rebuilt
 * here: each entry point writes what it received to the log under the tag GameCoreLib.
 */
public class GameCoreLib
{
    private static void log(String name, int... args)
    {
        Log.i("GameCoreLib", name + Arrays.toString(args));
    }

    public static void onInputEvent(int id, int action, int startX, int startY, int x, int y, int keyCode)
    {
        log("onInputEvent", id, action, startX, startY, x, y, keyCode);
    }

    public static void onInputEventForce(int id, int action)
    {
        log("onInputEventForce", id, action);
    }

    public static void onInputMultitouchEvent(int start0X, int start0Y, int pos0X, int pos0Y,
                                              int start1X, int start1Y, int pos1X, int pos1Y)
    {
        log("onInputMultitouchEvent", start0X, start0Y, pos0X, pos0Y, start1X, start1Y, pos1X, pos1Y);
    }
}

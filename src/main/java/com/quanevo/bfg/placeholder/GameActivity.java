/*
 * Builds a frame layout with the text field added first and the game view added second, so the
 * view draws over the field, then gives the field focus and starts a 16 ms tick that drains the
 * processor's buffered input into the core; window focus changes are forwarded to the same
 * processor.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quanevo.bfg.placeholder.input.GameInputView;

/**
 * The program's start: shows the game view over the hidden text field, which keeps the focus,
 * and once a frame hands the buffered input to the core.
 */
public class GameActivity extends Activity
{
    private static final int FRAME_MILLIS = 16;

    private static GameActivity gameActivity;

    public GameView mView;

    private final Runnable frame = new Runnable()
    {
        @Override
        public void run()
        {
            mView.m_GameInputProcessor.processInputEvents();
            // Reposting from inside run is what keeps the tick going, one drain per delay.
            mView.postDelayed(this, FRAME_MILLIS);
        }
    };

    public static GameActivity getGameActivity()
    {
        return gameActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        gameActivity = this;

        mView = new GameView(this);
        GameInputView inputView = new GameInputView(this);
        FrameLayout layout = new FrameLayout(this);
        layout.addView(inputView);
        layout.addView(mView);
        setContentView(layout);
        inputView.requestFocus();
        mView.postDelayed(frame, FRAME_MILLIS);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mView.m_GameInputProcessor.onFocusChanged(hasFocus);
    }
}

package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;

/**
 * The game's view: holds the input processor and buffers the view's touches in it. Its opaque
 * background hides the text field behind it.
 */
public class GameView extends View
{
    public final GameInputProcessor m_GameInputProcessor = new GameInputProcessor();

    public GameView(Context context)
    {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        m_GameInputProcessor.onTouchEvent(event);
        // Returning true claims the gesture, so later MOVE and UP events also come to this view.
        return true;
    }
}

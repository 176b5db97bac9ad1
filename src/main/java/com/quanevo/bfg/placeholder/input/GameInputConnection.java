/*
 * Adapts the keyboard's input connection so that deleting one character before the cursor also
 * reaches the game's input processor as a backspace press and release.
 */
package com.quanevo.bfg.placeholder.input;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.quanevo.bfg.placeholder.GameActivity;

public class GameInputConnection extends BaseInputConnection {
    public GameInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Only the plain backspace shape, one character before and none after, is forwarded; other
        // deletes just edit the text.
        if (beforeLength == 1 && afterLength == 0) {
            final GameActivity gameActivity = GameActivity.getGameActivity();
            // 8 is the backspace character code
            gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, 8);
            gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, 8);
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}

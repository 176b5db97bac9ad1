/*
 * Turns edits in a text field into key events for the game's input processor. Typed characters
 * become down/up pairs of their char value, shrinking text becomes one backspace, and Done or
 * Enter becomes a carriage return. The field supplies its own input connection and keyboard
 * options, and SetTextString replaces the text without echoing it as key presses.
 */
package com.quanevo.bfg.placeholder.input;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.quanevo.bfg.placeholder.GameActivity;

public class GameInputView extends AppCompatEditText
{
    InputConnection ic;

    TextWatcher textWatcher;

    public GameInputView(Context context)
    {
        super(context);

        setFocusableInTouchMode(true);
        setFocusable(true);

        textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int textStart, int before, int count)
            {
                GameActivity gameActivity = GameActivity.getGameActivity();
                // Edits that grow the text or keep its length replay every inserted char. For
                // example, typing 'a' into empty text gives textStart 0, before 0 and count 1, and
                // sends 97 down then up. A shrinking edit sends a single backspace however many
                // chars went, so before 3 and count 0 still send one.
                if(count >= before)
                {
                    for (int index = 0; index < count; index++)
                    {
                        // charAt yields a UTF-16 code unit, so a character outside the Basic
                        // Multilingual Plane arrives as two separate codes.
                        int keyUTF8Code = s.charAt(textStart + index);
                        gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, keyUTF8Code);
                        gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, keyUTF8Code);
                    }
                }
                else
                {
                    // 8 is the backspace character code
                    gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, 8);
                    gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, 8);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };

        this.addTextChangedListener(textWatcher);

        OnEditorActionListener listener = new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean res = false;
                // Returning true consumes the action, so the field skips its default editor-action
                // handling.
                if( (actionId == EditorInfo.IME_ACTION_DONE)
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) )
                {
                    GameActivity gameActivity = GameActivity.getGameActivity();
                    // 13 is the carriage return character code
                    gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, 13);
                    gameActivity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, 13);
                    res = true;
                }

                return res;
            }
        };

        this.setOnEditorActionListener(listener);
    }

    public void SetTextString(String str)
    {
        // Detaching the watcher first keeps this programmatic change from reaching the game as key
        // presses; the caret is then moved to the end of the new text.
        this.removeTextChangedListener(textWatcher);
        this.setText(str);
        this.setSelection(str.length());
        this.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
         ic = new GameInputConnection(this, false);
        // The visible-password variation with no suggestions makes the keyboard send plain
        // characters rather than predictive text, and the two IME flags keep it from switching to
        // a fullscreen extracted editor.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                |InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN;

        return ic;
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        return true;
    }


}

/*
 * Robolectric tests run GameActivity through its real setup, feed it touches, key events, text
 * edits and focus changes, then advance the main looper by one frame and compare the lines written
 * under the GameCoreLib log tag with expected call strings. Each expected string is a method name
 * followed by Arrays.toString of its int arguments, so both the order of calls and every argument
 * are checked. Events sent between two frame() calls are expected to appear together, in arrival
 * order, on the later call.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.quanevo.bfg.placeholder.input.GameInputConnection;
import com.quanevo.bfg.placeholder.input.GameInputProcessor;
import com.quanevo.bfg.placeholder.input.GameInputView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GameInputView field;

    @Before
    public void start()
    {
        // In touch mode, as on a device, no view gets focus unless it asks for it.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // The field is found as the window's focused view, so every test relies on onCreate's
        // requestFocus having taken effect in touch mode; if focus landed elsewhere, the cast or
        // later calls would fail.
        field = (GameInputView) activity.getWindow().getDecorView().findFocus();
    }

    /** Moves the clock on one frame and returns what reached the core stand-in in it. */
    private List<String> frame()
    {
        // The activity posts its tick with the same 16 ms delay, so idling for that long runs it
        // and flushes the buffered input into GameCoreLib.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameCoreLib"))
        {
            calls.add(item.msg);
        }
        // Clearing the log means the next frame() sees only entries made after this one.
        ShadowLog.clear();
        return calls;
    }

    private static String key(int action, int code)
    {
        // Key events carry -1 for the id and all four coordinates, so only the action and the key
        // code vary between them.
        return "onInputEvent[-1, " + action + ", -1, -1, -1, -1, " + code + "]";
    }

    /**
     * Each code expands to a down line followed by an up line; press(8, 13) gives four entries in
     * that order.
     */
    private static List<String> press(int... codes)
    {
        List<String> calls = new ArrayList<>();
        for (int code : codes)
        {
            calls.add(key(GameInputProcessor.EEventTypeKeyDown, code));
            calls.add(key(GameInputProcessor.EEventTypeKeyUp, code));
        }
        return calls;
    }

    /** A touch of pointers given as id, x, y triples; the action's pointer is at actionIndex. */
    private void touch(int action, int actionIndex, int... idXY)
    {
        // Every three ints describe one pointer, and integer division drops any incomplete
        // trailing triple.
        int count = idXY.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = idXY[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[3 * i + 1];
            coords[i].y = idXY[3 * i + 2];
        }
        // The pointer index is shifted into the action's index bits, which ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP need, and dispatching through the activity sends the event along the
        // normal path to the game view on top.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | (actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void startShowsTheViewsAndTouchReachesTheCoreOnTheNextFrame()
    {
        assertSame(RuntimeEnvironment.getApplication(), App.getApp());
        assertSame(activity, GameActivity.getGameActivity());
        assertTrue(activity.mView.isShown() && field.isShown() && field.hasFocus());
        touch(MotionEvent.ACTION_DOWN, 0, 0, 10, 20);
        // A first finger reports id 0, action 0 and the same point as both its start and its
        // current position.
        assertEquals(List.of("onInputEvent[0, 0, 10, 20, 10, 20, -1]"), frame());
    }

    @Test
    public void singleTouchKeepsOrderAndStartPoint()
    {
        touch(MotionEvent.ACTION_DOWN, 0, 0, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 0, 0, 15, 25);
        touch(MotionEvent.ACTION_UP, 0, 0, 30, 40);
        touch(MotionEvent.ACTION_DOWN, 0, 0, 5, 6);
        touch(MotionEvent.ACTION_CANCEL, 0, 0, 7, 8);
        // The start point stays at the last down until the next down, so the move and up carry 10,
        // 20 while the cancel carries 5, 6.
        assertEquals(List.of("onInputEvent[0, 0, 10, 20, 10, 20, -1]", "onInputEvent[0, 2, 10, 20, 15, 25, -1]",
                "onInputEvent[0, 1, 10, 20, 30, 40, -1]", "onInputEvent[0, 0, 5, 6, 5, 6, -1]",
                "onInputEvent[0, 3, 5, 6, 7, 8, -1]"), frame());
    }

    @Test
    public void twoFingersMoveAsOneMultitouchAndAThirdIsIgnored()
    {
        touch(MotionEvent.ACTION_DOWN, 0, 0, 10, 20);
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 10, 20, 1, 50, 60);
        touch(MotionEvent.ACTION_POINTER_DOWN, 2, 0, 10, 20, 1, 50, 60, 2, 90, 90);
        touch(MotionEvent.ACTION_MOVE, 0, 0, 11, 21, 1, 51, 61, 2, 91, 91);
        touch(MotionEvent.ACTION_POINTER_UP, 2, 0, 11, 21, 1, 51, 61, 2, 91, 91);
        touch(MotionEvent.ACTION_POINTER_UP, 1, 0, 11, 21, 1, 52, 62);
        // The second finger is reported alone with actions 5 and 6 as it goes down and up, the
        // two-finger move becomes one multitouch call pairing each finger's start with its
        // position, and the third finger produces nothing at all.
        assertEquals(List.of("onInputEvent[0, 0, 10, 20, 10, 20, -1]", "onInputEvent[1, 5, 50, 60, 50, 60, -1]",
                "onInputMultitouchEvent[10, 20, 11, 21, 50, 60, 51, 61]", "onInputEvent[1, 6, 50, 60, 52, 62, -1]"), frame());
    }

    @Test
    public void onlyKeyDownAndUpReachTheCore()
    {
        GameInputProcessor processor = activity.mView.m_GameInputProcessor;
        processor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, 65);
        // A focus-lost type passed in as a key event is dropped, so only the press of 65 arrives.
        processor.onKeyEvent(GameInputProcessor.EEventFocusLost, 66);
        processor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, 65);
        assertEquals(press(65), frame());
    }

    @Test
    public void focusLossIsForcedAndMutesMusic()
    {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        controller.windowFocusChanged(false);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        controller.windowFocusChanged(true);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Muting happens at once, but the focus events are queued and only appear on the frame, as
        // forced calls with id -1 and codes 5000, then 5010.
        assertEquals(List.of("onInputEventForce[-1, 5000]", "onInputEventForce[-1, 5010]"), frame());
    }

    @Test
    public void typingSendsCharactersOneBackspaceAndCarriageReturn()
    {
        // Each appended character is sent as its char value, 'é' included, and the two-character
        // delete yields one backspace; the editor action and the Enter key each send 13.
        field.getText().append("hé");
        field.getText().delete(0, 2);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(press('h', 'é', 8, 13, 13), frame());
    }

    @Test
    public void setTextStringSendsNoKeysAndPutsTheCursorAtTheEnd()
    {
        // Setting the text from code fills the field and moves the cursor without any key events,
        // yet later edits are still reported.
        field.SetTextString("abc");
        assertEquals("abc", field.getText().toString());
        assertEquals(3, field.getSelectionStart());
        assertEquals(List.of(), frame());
        field.getText().append("d");
        assertEquals(press('d'), frame());
    }

    @Test
    public void inputConnectionSendsBackspaceOnlyForOneCharacterBefore()
    {
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        assertTrue(connection instanceof GameInputConnection);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, info.inputType);
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN, info.imeOptions);
        // Only the call deleting exactly one character before and none after sends a backspace;
        // the other two send nothing.
        connection.deleteSurroundingText(2, 0);
        connection.deleteSurroundingText(1, 1);
        connection.deleteSurroundingText(1, 0);
        assertEquals(press(8), frame());
    }

    @Test
    public void eventsBufferedBetweenFramesAreDeliveredOnce()
    {
        activity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyDown, 1);
        activity.mView.m_GameInputProcessor.onKeyEvent(GameInputProcessor.EEventTypeKeyUp, 1);
        assertEquals(press(1), frame());
        // The empty second frame shows that delivered events are removed from the buffer.
        assertEquals(List.of(), frame());
    }
}

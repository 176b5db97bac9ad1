/*
 * Buffers touches, key codes and focus changes from Android callbacks as typed records in one
 * queue, then replays them in arrival order into GameCoreLib. The producers onTouchEvent,
 * onKeyEvent and onFocusChanged append while holding m_mutex. processInputEvents takes the same
 * lock, forwards every record and empties the queue, so appends and the drain never interleave.
 * Touch tracking keeps only pointer ids 0 and 1 and remembers where each went down, so later
 * events carry both the start and the current position. Exceptions inside these methods are logged
 * and swallowed.
 */
package com.quanevo.bfg.placeholder.input;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.util.Log;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class GameInputProcessor
{
	/**
	 * Tags stored in m_nType; processInputEvents switches on them to pick the cast and the
	 * GameCoreLib call.
	 */
	private static final int EInputEvent_TouchType = 0;
	private static final int EInputEvent_MultiTouchType = 1;
	private static final int EInputEvent_KeyType = 2;
	private static final int	EInputEvent_FocusChangedType		= 3;
	
	/**
	 * Key down and up come in through onKeyEvent and are forwarded as the action argument; focus
	 * lost and gain are produced by onFocusChanged.
	 */
	public static final int	EEventTypeKeyDown					= 1000;
	public static final int	EEventTypeKeyUp						= 1010;
	public static final int	EEventFocusLost						= 5000;
	public static final int	EEventFocusGain						= 5010;
    
	private	class CInputEvent
	{
		public int m_nType = -1;
	}
	
	private class CInputKeyEvent extends CInputEvent
	{
		int  m_nAction;
		private int m_nKeyCode;
		
		private CInputKeyEvent(int _action, int _keyCode)
		{
			m_nType = EInputEvent_KeyType;
			m_nAction = _action;
			m_nKeyCode = _keyCode;
		}
	}
	
	/**
	 * One pointer event. For a press, start and pos are the same Point object; for a release or
	 * one-finger move, start is the position remembered at press time.
	 */
	private class CInputTouchEvent extends CInputEvent
	{
		private int m_nID;
		private int m_nAction;
		private Point m_start;
		private Point m_pos;

		private CInputTouchEvent(int id, int action, Point start, Point pos)
		{
			m_nType = EInputEvent_TouchType;
			m_nID = id;
			m_nAction = action;
			m_start = start;
			m_pos = pos;
		}
	}

	private class CInputMultiTouchEvent extends CInputEvent
	{
		Point m_Pointer0_start;
		Point m_Pointer0_pos;
		Point m_Pointer1_start;
		Point m_Pointer1_pos;

		private CInputMultiTouchEvent(Point Pointer0_Begin, Point Pointer0_Pos, Point Pointer1_Begin, Point Pointer1_Pos)
		{
			m_nType = EInputEvent_MultiTouchType;
			m_Pointer0_start = Pointer0_Begin;
			m_Pointer0_pos = Pointer0_Pos;
			m_Pointer1_start = Pointer1_Begin;
			m_Pointer1_pos = Pointer1_Pos;
		}
	}

	private class CFocusChangedEvent extends CInputEvent
	{
		int  m_nAction;

		private CFocusChangedEvent(int _action)
		{
			m_nType = EInputEvent_FocusChangedType;
			m_nAction = _action;
		}
	}

	// Input Buffer
	private ArrayList<CInputEvent>	m_vActiveInputEvents = new ArrayList<CInputEvent>();
	/**
	 * Press position per pointer id, holding at most ids 0 and 1; an entry lives from that
	 * pointer's down until its up or cancel.
	 */
	private Map<Integer, Point>					m_vTouchBeginPoints = new HashMap<Integer, Point>();
	private final ReentrantLock	m_mutex	= new ReentrantLock();
	/**
	 * Never taken inside this class; outside callers lock and release it through lockForceInput
	 * and unlockForceInput.
	 */
	private final ReentrantLock	m_mutexForce = new ReentrantLock();
	
	public void onFocusChanged(boolean hasFocus)
	{
        try {
            m_mutex.lock();
            int action = hasFocus ? EEventFocusGain : EEventFocusLost;
            try {
                m_vActiveInputEvents.add(new CFocusChangedEvent(action));

                // Mutes the music stream while focus is lost and unmutes it on gain, at once
                // rather than through the queue.
                AudioManager audioManager = (AudioManager)App.getApp().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, !hasFocus);
            } finally {
                m_mutex.unlock();
            }
        } catch(Exception ex) {
            Log.e("App", "Exception: " + Log.getStackTraceString(ex));
        }
    }
    
	public void onTouchEvent(MotionEvent event)
	{
    try {
        m_mutex.lock();
        try {
            // For ACTION_MOVE the action index is 0, so these values serve the down and up
            // branches and the one-finger move.
            final int pointerIndex = event.getActionIndex();
            final int pointerId = event.getPointerId(pointerIndex);

            final int x = (int) event.getX(pointerIndex);
            final int y = (int) event.getY(pointerIndex);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Ids above 1 are ignored throughout. Example: a press at (120, 340) by id 0
                    // stores that point and queues an event whose start and pos are both (120,
                    // 340).
                    if (pointerId == 0 || pointerId == 1) {
                        Point pointPos = new Point(x, y);
                        m_vTouchBeginPoints.put(pointerId, pointPos);

                        m_vActiveInputEvents.add(new CInputTouchEvent(pointerId, event.getActionMasked(), pointPos, pointPos));
                    }
                }
                break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP: {
                    if (pointerId == 0 || pointerId == 1) {
                        // Example: if id 0 went down at (120, 340) and lifts at (150, 360), the
                        // event carries start (120, 340) and pos (150, 360), and the entry is
                        // dropped so the next press starts fresh.
                        Point start = m_vTouchBeginPoints.get(pointerId);

                        m_vTouchBeginPoints.remove(pointerId);

                        final Point pos = new Point(x, y);
                        m_vActiveInputEvents.add(new CInputTouchEvent(pointerId, event.getActionMasked(), start, pos));
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    Point Pointer0_start = null;
                    Point Pointer0_pos = null;
                    Point Pointer1_start = null;
                    Point Pointer1_pos = null;

                    final int pointerCount = event.getPointerCount();

                    // Gathers the current positions of pointers 0 and 1 from this move; other
                    // pointers are skipped.
                    for (int i = 0; i < pointerCount; i++) {
                        final int pointerId0 = event.getPointerId(i);
                        switch (pointerId0) {
                            case 0:
                                Pointer0_pos = new Point((int) event.getX(i), (int) event.getY(i));
                                break;
                            case 1:
                                Pointer1_pos = new Point((int) event.getX(i), (int) event.getY(i));
                                break;
                            default:
                                break;
                        }
                    }

                    // With both tracked fingers present, one multi-touch record is queued with
                    // their press positions. A lone id-0 finger gives a normal touch record. Any
                    // other mix, such as only id 1 down, queues nothing.
                    if (Pointer0_pos != null && Pointer1_pos != null) {
                        Pointer0_start = m_vTouchBeginPoints.get(0);
                        Pointer1_start = m_vTouchBeginPoints.get(1);

                        m_vActiveInputEvents.add(new CInputMultiTouchEvent(Pointer0_start, Pointer0_pos, Pointer1_start, Pointer1_pos));
                    } else if (Pointer0_pos != null && pointerCount == 1) {
                        Pointer0_start = m_vTouchBeginPoints.get(0);

                        m_vActiveInputEvents.add(new CInputTouchEvent(pointerId, event.getActionMasked(), Pointer0_start, Pointer0_pos));
                    }
                }
            }
        }
        finally {
            m_mutex.unlock();
        }
        }catch(Exception ex) {
            Log.e("App", "Exception: " + Log.getStackTraceString(ex));
        }
		}

	public void onKeyEvent(int action, int keyCode)
	{
    try {
        m_mutex.lock();
        try {
            if(action == EEventTypeKeyDown || action == EEventTypeKeyUp)
            {
                m_vActiveInputEvents.add(new CInputKeyEvent(action, keyCode));
            }
		} finally {
            m_mutex.unlock();
        }
    }catch(Exception ex) {
        Log.e("App", "Exception: " + Log.getStackTraceString(ex));
    }
	}
    
	/**
	 * Blocks until m_mutexForce is free; each call must be paired with unlockForceInput on the
	 * same thread, since ReentrantLock throws if a thread that does not hold it unlocks.
	 */
	public void lockForceInput()
	{
		m_mutexForce.lock();
	}

	public void unlockForceInput()
	{
		m_mutexForce.unlock();
	}

	public void processInputEvents()
    {
    try {
        m_mutex.lock();
        try {
            // Records go out in queue order; -1 fills the arguments a type has no value for, such
            // as coordinates for keys and the key code for touches.
            for (int iIndex = 0; iIndex < m_vActiveInputEvents.size(); iIndex++) {
                CInputEvent IE = m_vActiveInputEvents.get(iIndex);

                switch (IE.m_nType) {
                    case EInputEvent_FocusChangedType: {
                        CFocusChangedEvent inputEvent = (CFocusChangedEvent) IE;
                        GameCoreLib.onInputEventForce(-1, inputEvent.m_nAction);
                    }
                    break;
                    case EInputEvent_KeyType: {
                        CInputKeyEvent inputEvent = (CInputKeyEvent) IE;
                        GameCoreLib.onInputEvent(-1, inputEvent.m_nAction, -1, -1, -1, -1, inputEvent.m_nKeyCode);
                    }
                    break;
                    case EInputEvent_TouchType: {
                        CInputTouchEvent inputEvent = (CInputTouchEvent) IE;
                        GameCoreLib.onInputEvent(inputEvent.m_nID, inputEvent.m_nAction, inputEvent.m_start.x, inputEvent.m_start.y,
                                inputEvent.m_pos.x, inputEvent.m_pos.y, -1);
                    }
                    break;
                    case EInputEvent_MultiTouchType: {
                        final CInputMultiTouchEvent inputEvent = (CInputMultiTouchEvent) IE;
                        GameCoreLib.onInputMultitouchEvent(inputEvent.m_Pointer0_start.x, inputEvent.m_Pointer0_start.y,
                                inputEvent.m_Pointer0_pos.x, inputEvent.m_Pointer0_pos.y,
                                inputEvent.m_Pointer1_start.x, inputEvent.m_Pointer1_start.y,
                                inputEvent.m_Pointer1_pos.x, inputEvent.m_Pointer1_pos.y);
                    }
                    break;
                }
            }
            
            // Producers block on m_mutex during the drain, so nothing can be appended between the
            // loop and this clear and then be lost.
            m_vActiveInputEvents.clear();
		} finally {
            m_mutex.unlock();
        }
    }catch(Exception ex) {
        Log.e("App", "Exception: " + Log.getStackTraceString(ex));
    }
	}
}

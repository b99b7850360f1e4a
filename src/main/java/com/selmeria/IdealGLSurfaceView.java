/*
 * Hosts an OpenGL ES 2.0 surface whose renderer calls into the native Ideal layer, and passes key
 * and touch input on to that same layer. Key events go to Ideal.nativeKeyUp/nativeKeyDn directly
 * on the UI thread. Touch events are read on the UI thread and replayed on the GL thread through
 * queueEvent, so native touch calls run in order with rendering. A TouchPointMan list tracks the
 * pointer ids that are down: down events add to it, up events remove from it, move events compare
 * against it to drop unchanged positions, and cancel sends an up for every tracked pointer before
 * clearing it.
 */
package com.selmeria;

import android.app.AlertDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sound.CSoundManager;

public class IdealGLSurfaceView extends GLSurfaceView{
	public IdealRender mRenderer;
	
	/**
	 * Static and shared by every instance; volume handling uses it only when it is non-null.
	 */
	public static CSoundManager soundManager = null;
	/**
	 * When false, a back press without Alt kills the whole process before the key reaches the
	 * native layer.
	 */
	public static boolean m_IsGameView = true;
	
	/**
	 * Shown on every back press in onKeyDown, so it must be assigned before the first key event
	 * arrives.
	 */
	public AlertDialog.Builder mAlertbuilder;
	
	private TouchPointMan mTouchMan;
	
	public IdealGLSurfaceView(Context context){
		super(context);
		// GLSurfaceView requires the client version and config chooser to be set before
		// setRenderer, which starts the render thread.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(new IdealEGLConfigChoose());
		
		mRenderer = new IdealRender();
		mRenderer.m_surfaceView	= this;
		
		setRenderer(mRenderer);
		
		// Focus is needed for the view to receive onKeyDown and onKeyUp at all.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		
		mTouchMan = new TouchPointMan();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		int code = keyCode;
		
		// A back key with Alt held is remapped to code 101 before the native layer sees it; every
		// other key passes through with its own code.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.isAltPressed())
		{
			code = 101;
			Log.w("idealx", "Circle button is up.");
		}
		// A nonzero native result means the key was consumed; otherwise the platform's default
		// handling runs with the remapped code.
		if(Ideal.nativeKeyUp(code)!=0)
		{
			return true;
		}
		return super.onKeyUp(code, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int code = keyCode;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			mAlertbuilder.show();
			if(event.isAltPressed())
			{
				code = 101;
				Log.w("idealx", "Circle button is pressed.");
			}
			else if(!m_IsGameView)
			{
				Log.w("idealx", "KEYCODE_BACK android.os.Process.killProcess.");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		
		if(Ideal.nativeKeyDn(code)!=0)
		{
			return true;
		}
		
		// Volume-up resets the total volume scale to 1.0 only when the native layer did not
		// consume the key, and the key still goes on to the default handler.
		if(code==KeyEvent.KEYCODE_VOLUME_UP){
			if(soundManager!=null){
				soundManager.setTotalVolueScale(1.0f);
			}
		}
		
		return super.onKeyDown(code, event);
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event){
		try {
			
		int action = event.getAction();
		int pointerId = 0;
		int pointerIndex = -1;
		switch(action&MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			pointerId = event.getPointerId(0);
			{
				final int id = pointerId;
				// Coordinates are copied into finals here because the MotionEvent may be recycled
				// before the queued runnable runs on the GL thread.
				final float x = event.getX();
				final float y = event.getY();
				queueEvent(new Runnable(){
					@Override
					public void run() {
						TouchPoint tp = new TouchPoint(id, x, y);
						mTouchMan.AddTouch(tp);
						Ideal.nativeActionDn(x, y, id);
					}});
			}
			break;
		case MotionEvent.ACTION_UP:
			pointerId = event.getPointerId(0);
			{
				final int id = pointerId;
				final float x = event.getX();
				final float y = event.getY();
				queueEvent(new Runnable(){
					@Override
					public void run() {
						TouchPoint tp = new TouchPoint(id, x, y);
						mTouchMan.DelTouch(tp);
						Ideal.nativeActionUp(x, y, id);
					}});
			}
			break;
		case MotionEvent.ACTION_MOVE:
			{
				// Each pointer's position is compared with its tracked copy, and only a pointer
				// whose x or y changed gets a native move; TouchMove stores the new position as it
				// checks.
				for(int i=0; i<event.getPointerCount(); i++){
					pointerId = event.getPointerId(i);
					final int id = pointerId;
					TouchPoint tp = new TouchPoint(id, event.getX(i), event.getY(i));
					boolean isChanged = mTouchMan.TouchMove(tp);
					if(isChanged){
						final float x = event.getX(i);
						final float y = event.getY(i);
						queueEvent(new Runnable(){
							@Override
							public void run() {
								Ideal.nativeActionMove(x, y, id);
							}});
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends every tracked touch with one native up per pointer, and the separate
			// queued Clear runs after those ups because the GL thread runs queued events in order.
			for(int i=0; i<mTouchMan.GetTouchCount(); i++){
				TouchPoint tp = mTouchMan.GetTouch(i);
				final float x = tp.GetX();
				final float y = tp.GetY();
				final int id = tp.GetId();
				queueEvent(new Runnable(){
					@Override
					public void run() {
						Ideal.nativeActionUp(x, y, id);
					}});
			}
			
			queueEvent(new Runnable(){
				@Override
				public void run() {
					mTouchMan.Clear();
				}});
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			if((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_POINTER_DOWN){
				// The pointer index sits in the action's high bits: action 0x0105 gives (0x0105 &
				// 0xff00) >> 8 = 1, so index 1 with ACTION_POINTER_DOWN (5).
				pointerId = event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int id = pointerId;
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				queueEvent(new Runnable(){
					@Override
					public void run() {
						Ideal.nativeActionDn(x, y, id);
						TouchPoint tp = new TouchPoint(id, x, y);
						mTouchMan.AddTouch(tp);
					}});
			}else if((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_POINTER_UP){
				pointerId = event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int id = pointerId;
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				queueEvent(new Runnable(){
					@Override
					public void run() {
						Ideal.nativeActionUp(x, y, id);
						TouchPoint tp = new TouchPoint(id, x, y);
						mTouchMan.DelTouch(tp);
					}});
			}
			break;
		}
		
		} catch (Exception e) {
			Log.w("idealx", "exception" + e.getMessage());
		}
		// Touch events are always reported as consumed, even after an exception was logged and
		// swallowed.
		return true;
	}
}

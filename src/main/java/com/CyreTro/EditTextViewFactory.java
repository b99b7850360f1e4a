/*
 * Keeps a fixed pool of EditTextView children inside a parent ViewGroup and hands them out by
 * integer key. Init must run first: it builds the pool, adds every view to the parent, registers
 * the factory with Ideal under a fixed name and creates the Handler. CreateInputView tags the
 * first free view with a key, and every other method finds its view again by that key. Enable,
 * visibility and padding changes are posted as Messages and applied later on the Handler's thread;
 * text, hint and colour calls act at once on the caller's thread.
 */
package com.CyreTro;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.selmeria.Ideal;

import java.util.Iterator;
import java.util.Vector;

public class EditTextViewFactory {
	/**
	 * Values for Message.what; processMessage switches on them to pick which property to change.
	 */
	private final static int SET_ENABLE = 1;
	private final static int SET_VISIBLE = 2;
	private final static int SET_RECT = 3;

	/**
	 * Bundle keys that the three posting setters write and processMessage reads, so both sides
	 * must use the same constant.
	 */
	private final static String STR_ENABLE = "enable";
	private final static String STR_VISIBLE = "visible";
	private final static String STR_LEFT = "left";
	private final static String STR_RIGHT = "right";
	private final static String STR_TOP = "top";
	private final static String STR_BOTTOM = "bottom";

	private Context m_Context = null;
	private ViewGroup m_ParentView = null;
	/**
	 * Pool of views; each view's m_KeyID and m_IsActiveUse record which key it serves and whether
	 * it is claimed.
	 */
	private Vector<EditTextView> m_EditTextViewArray = null;
	/**
	 * Pool size: once this many views are claimed, CreateInputView only logs an error.
	 */
	private int m_InitEditNum = 5;
	/**
	 * Null until Init, so setEnable, setVisible and setEditTextPadding need Init to have run.
	 */
	Handler m_MainHandler = null;

	public EditTextViewFactory(Context context, ViewGroup parentView) {
		m_ParentView = parentView;
		m_Context = context;
	}

	public void Init() {
		m_EditTextViewArray = new Vector<EditTextView>();
		for (int i = 0; i < m_InitEditNum; i++) {
			EditTextView newInputView = new EditTextView(m_Context);
			m_EditTextViewArray.add(newInputView);
			m_ParentView.addView(newInputView);
		}

		// AddJniObject returns -1 and registers nothing unless Ideal.onCreate succeeded, so Init
		// has to run after it; the return value is ignored here.
		Ideal.AddJniObject("EditTextViewFactory", this);

		// A Handler built without a Looper binds to the Looper of the thread running Init, so that
		// thread needs one, and every queued change runs there.
		m_MainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				processMessage(msg);
				super.handleMessage(msg);
			}
		};
	}

	private void processMessage(Message msg) {
		// arg1 carries the key; the key must belong to a pooled view, because the result is used
		// without a null check.
		int editIdx = msg.arg1;
		EditTextView editView = GetInputView(editIdx);
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case SET_ENABLE: {
			boolean isEnable = bundle.getBoolean(STR_ENABLE);
			editView.setEnabled(isEnable);
			break;
		}
		case SET_VISIBLE: {
			boolean isVisible = bundle.getBoolean(STR_VISIBLE);
			editView.setVisible(isVisible);
			break;
		}
		case SET_RECT: {
			int left = bundle.getInt(STR_LEFT);
			int right = bundle.getInt(STR_RIGHT);
			int top = bundle.getInt(STR_TOP);
			int bottom = bundle.getInt(STR_BOTTOM);

			// The Bundle keys tie each value to its name, so the order of reads differs from the
			// call's left, top, right, bottom order without harm.
			editView.setEditTextPadding(left, top, right, bottom);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Every pooled view is removed from the parent. Init must have run, or the list is null here.
	 */
	public void UnInit() {
		if (m_ParentView != null) {
			Iterator<EditTextView> iter = m_EditTextViewArray.iterator();
			while (iter.hasNext()) {
				EditTextView item = iter.next();
				if (item.m_IsActiveUse) {
					item.m_IsActiveUse = false;
				}
				m_ParentView.removeView(item);
			}
		}

		// After UnInit the list is null, so Init must run again before any other call.
		m_EditTextViewArray.clear();
		m_EditTextViewArray = null;
		m_ParentView = null;
		m_Context = null;
	}

	/**
	 * Linear search that returns the first view whose m_KeyID equals key, claimed or not, or null;
	 * for views with keys 7, 3 and 9, key 3 returns the second.
	 */
	private EditTextView GetInputView(int key) {
		EditTextView item = null;
		Iterator<EditTextView> iter = m_EditTextViewArray.iterator();

		while (iter.hasNext()) {
			item = iter.next();
			if (item.m_KeyID == key) {
				return item;
			}
		}
		return null;
	}

	public String getEditTextStr(int editIdx) {
		EditTextView editView = GetInputView(editIdx);
		return editView.GetEditTextStr();
	}

	public void setEditTextStr(int editIdx, String editText) {
		EditTextView editView = GetInputView(editIdx);
		editView.setText(editText);
	}

	public String getHintText(int editIdx) {
		EditTextView editView = GetInputView(editIdx);
		return editView.getHint().toString();
	}

	public void setHintText(int editIdx, String hintString) {
		EditTextView editView = GetInputView(editIdx);
		editView.setHint(hintString);
	}

	/**
	 * Reuses the first free view, puts it back in the parent if it was returned, and tags it with
	 * key; adding the same key twice gives two views, and lookups find only the first.
	 */
	public void CreateInputView(int key) {
		Iterator<EditTextView> iter = m_EditTextViewArray.iterator();

		while (iter.hasNext()) {
			EditTextView item = iter.next();
			// Views are scanned in pool order, so the lowest free slot is reused first.
			if (!item.m_IsActiveUse) {
				item.m_IsActiveUse = true;
				item.m_KeyID = key;
				// A view that was never returned is still in the parent from Init; adding a child
				// that already has a parent throws IllegalStateException, hence the check.
				if (item.getParent() == null)
					m_ParentView.addView(item);
				return;
			}
		}
		// Every pooled view is claimed; no view is created and the key stays unassigned.
		Log.e("ideal", "CreateInputView failed,the active edit is more than initNum=" + m_InitEditNum);
	}

	public void RemoveInputView(int key) {
		EditTextView view = GetInputView(key);
		if (view != null) {
			// Key 0 clears the old key so later lookups no longer find it; the view leaves the
			// parent but stays in the pool for reuse.
			view.m_KeyID = 0;
			view.m_IsActiveUse = false;
			m_ParentView.removeView(view);
		}
	}

	public void setEnable(int editIdx, boolean enable) {
		// Message.obtain takes a recycled Message; sendMessage only queues it, so the change lands
		// after this method returns.
		Message message = Message.obtain();
		message.arg1 = editIdx;
		Bundle data = new Bundle();
		data.putBoolean(STR_ENABLE, enable);
		message.setData(data);
		message.what = SET_ENABLE;
		m_MainHandler.sendMessage(message);
	}

	public void setVisible(int editIdx, boolean visible) {
		Message message = Message.obtain();
		message.arg1 = editIdx;
		Bundle data = new Bundle();
		data.putBoolean(STR_VISIBLE, visible);
		message.setData(data);
		message.what = SET_VISIBLE;
		m_MainHandler.sendMessage(message);
	}

	/**
	 * 
	 * @param editIdx
	 * @param left
	 *            :文本左边到View左边的像素
	 * @param top
	 *            :文本上边到View上边的像素
	 * @param right
	 *            :文本右边到View右边的像素
	 * @param bottom
	 *            :文本下边到View下边的像素
	 */
	public void setEditTextPadding(int editIdx, int left, int top, int right, int bottom) {
		// Padding values travel in the Bundle under the side names; arg1 carries the key.
		Message message = Message.obtain();
		message.arg1 = editIdx;
		Bundle data = new Bundle();
		data.putInt(STR_LEFT, left);
		data.putInt(STR_RIGHT, right);
		data.putInt(STR_TOP, top);
		data.putInt(STR_BOTTOM, bottom);
		message.setData(data);
		message.what = SET_RECT;
		m_MainHandler.sendMessage(message);
	}

	public void setEditTextColor(int editIdx, int r, int g, int b, int a) {
		EditTextView editView = GetInputView(editIdx);
		// Color.argb takes alpha first; r=255, g=0, b=0, a=128 yields 0x80FF0000, half-transparent
		// red.
		editView.setTextColor(Color.argb(a, r, g, b));
	}
}

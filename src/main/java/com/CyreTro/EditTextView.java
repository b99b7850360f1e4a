package com.CyreTro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * A text box of EditTextViewFactory's pool. It fills its parent and stays hidden until the
 * engine shows it, so that a pooled box never covers the game.
 */
public class EditTextView extends EditText {
	/**
	 * True while the pool has lent this box out; m_KeyID is then the key it was lent under, and
	 * RemoveInputView clears the flag.
	 */
	public boolean m_IsActiveUse = false;
	public int m_KeyID = 0;

	public EditTextView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setVisible(false);
	}

	public void setVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden box takes no room in its parent's layout.
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Pixels from the text to the view's left, top, right and bottom edges. */
	public void setEditTextPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	public String GetEditTextStr() {
		return getText().toString();
	}
}

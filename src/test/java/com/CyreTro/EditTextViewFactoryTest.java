/*
 * Starts the game activity under Robolectric and checks the engine-facing text box factory. The
 * factory lends pooled EditTextViews by key, applies the engine's settings to the lent box and
 * takes the box back. The test reaches the factory through a private static field of Defence3D and
 * finds the boxes as children of the main layout. A box counts as lent under a key only while it
 * is in active use with that key id.
 */
package com.CyreTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valbetro.TribalWarsTD.Defence3D;
import com.valbetro.TribalWarsTD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The engine's pooled text boxes. */
@RunWith(RobolectricTestRunner.class)
public class EditTextViewFactoryTest {

	/**
	 * Collects only the EditTextView children and skips any other views in the layout.
	 */
	private static List<EditTextView> boxesIn(ViewGroup layout) {
		List<EditTextView> boxes = new ArrayList<EditTextView>();
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof EditTextView)
				boxes.add((EditTextView) layout.getChildAt(i));
		return boxes;
	}

	/**
	 * Returns the box in active use under the key, or null when there is none. A box that still
	 * carries the key id but is no longer in use does not count.
	 */
	private static EditTextView lentUnder(List<EditTextView> boxes, int key) {
		for (EditTextView box : boxes)
			if (box.m_IsActiveUse && box.m_KeyID == key)
				return box;
		return null;
	}

	@Test
	public void theEngineLendsShowsFillsReadsColoursAndReturnsABox() {
		Defence3D game = Robolectric.buildActivity(Defence3D.class).setup().get();
		List<EditTextView> boxes = boxesIn((ViewGroup) game.findViewById(R.id.MainLayout));
		// The layout holds five boxes, and all of them stay hidden until one is lent and shown.
		assertEquals(5, boxes.size());
		for (EditTextView box : boxes)
			assertEquals(View.GONE, box.getVisibility());

		EditTextViewFactory factory = ReflectionHelpers.getStaticField(Defence3D.class, "m_EditTextViewFactory");
		factory.CreateInputView(7);
		factory.setVisible(7, true);
		factory.setEditTextPadding(7, 1, 2, 3, 4);
		factory.setEnable(7, false);
		factory.setEditTextStr(7, "name");
		factory.setHintText(7, "your name");
		factory.setEditTextColor(7, 255, 0, 0, 255);
		// The setters' effects are checked only after idling the main looper, so any work they
		// queued there has run.
		shadowOf(Looper.getMainLooper()).idle();

		EditTextView box = lentUnder(boxes, 7);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(3, box.getPaddingRight());
		assertEquals(4, box.getPaddingBottom());
		assertFalse(box.isEnabled());
		assertEquals("name", factory.getEditTextStr(7));
		assertEquals("your name", factory.getHintText(7));
		// The values 255, 0, 0, 255 are read as red, green, blue and alpha, which gives opaque
		// red.
		assertEquals(Color.RED, box.getCurrentTextColor());

		factory.RemoveInputView(7);
		assertFalse(box.m_IsActiveUse);
	}

	@Test
	public void thePoolLendsFreeBoxesOnlyAndReusesReturnedOnes() {
		Defence3D game = Robolectric.buildActivity(Defence3D.class).setup().get();
		List<EditTextView> boxes = boxesIn((ViewGroup) game.findViewById(R.id.MainLayout));
		EditTextViewFactory factory = ReflectionHelpers.getStaticField(Defence3D.class, "m_EditTextViewFactory");
		for (int key = 1; key <= 5; key++)
			factory.CreateInputView(key);
		// Once all five boxes are lent, a sixth key gets none, and every box stays in use.
		factory.CreateInputView(6);
		assertEquals(null, lentUnder(boxes, 6));
		for (EditTextView box : boxes)
			assertTrue(box.m_IsActiveUse);

		EditTextView third = lentUnder(boxes, 3);
		factory.RemoveInputView(3);
		// After key 3's box is returned, key 6 receives that same box, which stays in the main
		// layout and shows when made visible.
		factory.CreateInputView(6);
		factory.setVisible(6, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(third, lentUnder(boxes, 6));
		assertSame(game.findViewById(R.id.MainLayout), third.getParent());
		assertEquals(View.VISIBLE, third.getVisibility());
	}
}

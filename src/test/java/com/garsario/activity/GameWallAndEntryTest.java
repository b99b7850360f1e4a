/*
 * Drives the game wall and entry screens through their views under Robolectric. The wall's parts
 * are found by position: a top bar with More as its second child, a row whose first child is Play,
 * the Info image, and a web view. The tests check that Play swaps its background while pressed and
 * that Play, More and Info each open the pop-up. They also check that a touch closes the pop-up,
 * that Back steps the web view back only when it has history, and that the entry button sends a
 * test broadcast.
 */
package com.garsario.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garsario.Entry;
import com.valbetro.TribalWarsTD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The game wall and the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class GameWallAndEntryTest {

	/**
	 * Sends a one-point touch at (1, 1) with the given action through the view's normal dispatch,
	 * so its touch listener runs.
	 */
	private static boolean touch(View view, int action) {
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/**
	 * The background's top-left pixel stands for the button's look and tells its pressed and
	 * released images apart.
	 */
	private static int colour(View view) {
		return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
	}

	private static void assertOpensPopUp(GameWallActivity wall) {
		// Takes the next started activity from the shadow's queue, so each call checks one further
		// launch.
		assertEquals(PopUpActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWallOpensWithItsPartsAndItsButtonsOpenThePopUp() {
		GameWallActivity wall = Robolectric.buildActivity(GameWallActivity.class).setup().get();
		ViewGroup layout = (ViewGroup) wall.findViewById(android.R.id.content);
		ViewGroup wallLayout = (ViewGroup) layout.getChildAt(0);
		assertEquals(4, wallLayout.getChildCount());
		ViewGroup topBar = (ViewGroup) wallLayout.getChildAt(0);
		View more = topBar.getChildAt(1);
		View play = ((ViewGroup) wallLayout.getChildAt(1)).getChildAt(0);
		View info = wallLayout.getChildAt(2);
		assertTrue(wallLayout.getChildAt(3) instanceof WebView);

		// Pressing must change the background, and releasing must restore it before the pop-up
		// opens.
		int released = colour(play);
		touch(play, MotionEvent.ACTION_DOWN);
		assertNotEquals(released, colour(play));
		touch(play, MotionEvent.ACTION_UP);
		assertEquals(released, colour(play));
		assertOpensPopUp(wall);

		touch(more, MotionEvent.ACTION_UP);
		assertOpensPopUp(wall);
		touch(info, MotionEvent.ACTION_UP);
		assertOpensPopUp(wall);

		PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class).setup().get();
		// A press alone is enough to finish the pop-up.
		popUp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(popUp.isFinishing());
	}

	@Test
	public void backStepsBackInTheWebViewOnlyWhenItHasHistory() {
		GameWallActivity wall = Robolectric.buildActivity(GameWallActivity.class).setup().get();
		ViewGroup wallLayout = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) wallLayout.getChildAt(3);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Robolectric's web view hands no keys to its listeners: the test does, as View does
		View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"),
				"mOnKeyListener");

		// Without history the listener leaves Back unhandled. With history it goes back exactly
		// once and consumes the key.
		assertFalse(listener.onKey(web, KeyEvent.KEYCODE_BACK, back));
		shadowOf(web).setCanGoBack(true);
		assertTrue(listener.onKey(web, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void theEntryButtonSendsTheTestBroadcast() {
		Entry entry = Robolectric.buildActivity(Entry.class).setup().get();
		entry.findViewById(R.string.hello).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the one the click produced.
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("com.android.test", broadcast.getAction());
		assertEquals("broad", broadcast.getStringExtra("yaner"));
	}
}

/*
 * Holds one listed game's data read from game.xml: its ids, store package, description, image
 * paths with decoded bitmaps, and its link choices, a common URL or per-source URLs.
 */
package com.valbetro.moregame;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

final class GameInfo {
	public String id;
	public String name;
	public String version;
	public String icon;
	public String pic;
	public Bitmap mPicBitmap = null;
	public Bitmap mIconBitmap = null;
	public String packagename;
	public String descript;
	public String commonUrl;
	public String specifyChannel;
	public Map<String, String> specifyUrl = new HashMap<String, String>();

	public GameInfo() {
	}
}

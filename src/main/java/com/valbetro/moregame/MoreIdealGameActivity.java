/*
 * Shows a list of more games, filled by MoreGameAdapter. MoreGame starts the screen unless a load
 * is running, passing the own and source app names through static fields that onCreate hands to
 * the adapter. onCreate marks the data for refresh when an hour has passed since the stored time,
 * then starts MoreGameTask. The task shows a progress bar, copies bundled idd assets to external
 * storage when no version.xml exists, and asks the adapter to load, after which the list is
 * refreshed or the screen closes. Failures show an error dialog, and list clicks open a game URL.
 */
package com.valbetro.moregame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.valbetro.TribalWarsTD.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

public class MoreIdealGameActivity extends Activity implements View.OnClickListener
{

	/**
	 * Set in the task's onPreExecute and cleared in onPostExecute and onStop; MoreGame starts
	 * nothing while it is true.
	 */
	private static boolean taskRunning = false;
	private String errorTrace;
	protected Handler mHandler;
	private ListView moreGameListView;
	private MoreGameAdapter moreGameAdapter;
	private static String selfGameName;
	private static String fromAppsName;
	ProgressBar waitingBar;
	private MoreGameTask moreGameTask = null;

	private boolean isBackKeyDown = false;
	/**
	 * Minimum gap between refreshes; in onCreate 1 hour becomes 1 * 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static final int HOURS_UNTIL_PROMPT = 1;

	/**
	 * The names are stored before the activity starts because onCreate reads them when building
	 * the adapter.
	 */
	public static final void MoreGame(Context context, String selfName, String appsName)
	{
		if (!taskRunning)
		{
			selfGameName = selfName;
			fromAppsName = appsName;
			try
			{
				Intent intent = new Intent(context, MoreIdealGameActivity.class);
				context.startActivity(intent);
			}
			catch (Exception e)
			{
				taskRunning = false;
			}
		}
	}

	public static void SetSelfGameName(String name)
	{
		selfGameName = name;
	}

	public static void SetFromAppsName(String name)
	{
		fromAppsName = name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
				
		mHandler = new Handler();

		setContentView(R.layout.moregame);
		
		moreGameListView = (ListView) findViewById(R.id.listViewGame);
		waitingBar = (ProgressBar) findViewById(R.id.progressBar);
		waitingBar.setVisibility(View.INVISIBLE);
		moreGameAdapter = new MoreGameAdapter(this, this, selfGameName, fromAppsName);
		moreGameListView.setAdapter(moreGameAdapter);
		moreGameTask = new MoreGameTask();
		
		SharedPreferences prefs = getSharedPreferences("appmoregame", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Stored 0 means no earlier run, so an update is flagged. With a stored time T, now T +
		// 3,599,999 flags nothing, while T + 3,600,000 flags an update and resets T to now.
		if (dateFirstLaunch == 0 || System.currentTimeMillis() >= dateFirstLaunch + (HOURS_UNTIL_PROMPT * 60 * 60 * 1000))
		{
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
			moreGameAdapter.isUpdateMoreGame = true;
		}
		
		FlurryAgent.logEvent("moregame", true);
		Log.w("idealx", "MoreGame onCreate");

		editor.commit();
		
		// An AsyncTask can execute only once, so this depends on onCreate having just created a
		// fresh MoreGameTask.
		loadMoreGame();

	}
	
	/**
	 * Back without Alt is only recorded here and finishes in onKeyUp; true is returned for every
	 * key, Back or not.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!event.isAltPressed())
				isBackKeyDown = true;
		}
		else
		{
			super.onKeyDown(keyCode, event);
		}
		return true;	
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		super.onKeyUp(keyCode, event);
		
		// Finishes only when this Back press was also seen going down, so a stray Back release
		// does not close the screen.
		if (isBackKeyDown)
		{
			isBackKeyDown = false;
			if (keyCode == KeyEvent.KEYCODE_BACK && !event.isAltPressed())
			{
				finish();
			}
		}
		return true;
	}
	
	/**
	 * Runs on the background task. Copying happens only when both the locale's and the English
	 * version.xml are missing; for locale fr it checks idd/moregame/fr/version.xml, then
	 * idd/moregame/en/version.xml.
	 */
	private void checkCopyDataFile()
	{
		//check sdcard file exist
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		
		//copy data files if missing for the language type
		Locale locale = getResources().getConfiguration().locale;
		String localeLanguage =  locale.getLanguage();

		String localeVersion = sdcardPath + "/idd/moregame/" + localeLanguage + "/version.xml";
		File versionfile = new File(localeVersion);
		if (!versionfile.exists())
		{
			String defaultVersion = sdcardPath + "/idd/moregame/en/version.xml";
			File defaultfile = new File(defaultVersion);
			if (!defaultfile.exists())
			{
				copyFileOrDir("idd");			
			}
		}
	}

	/**
	 * Recursive: AssetManager.list gives an empty array for a plain file, so such a path is copied
	 * as a file; otherwise the same relative directory is created under external storage and each
	 * child is visited, e.g. idd, then idd/moregame.
	 */
	private void copyFileOrDir(String path)
	{

		AssetManager assetManager = this.getAssets();

		String assets[] = null;

		try
		{

			assets = assetManager.list(path);
			if (assets.length == 0)
			{

				copyFile(path);

			}
			else
			{

				String sdcardPath = Environment.getExternalStorageDirectory().getPath();

				String fullPath = sdcardPath + "/" + path;

				File dir = new File(fullPath);

				if (!dir.exists()) dir.mkdirs();

				for (int i = 0; i < assets.length; ++i)
				{

					copyFileOrDir(path + "/" + assets[i]);

				}

			}

		}
		catch (IOException ex)
		{

			Log.e("tag", "I/O Exception", ex);

		}

	}

	/**
	 * Copies in 4096-byte chunks to the same relative path under external storage; errors are
	 * logged and the finally block closes whatever stream is still open.
	 */
	private void copyFile(String filename)
	{

		AssetManager assetManager = this.getAssets();

		InputStream in = null;

		OutputStream out = null;

		String newFileName = null;

		try
		{
			in = assetManager.open(filename);
			String sdcardPath = Environment.getExternalStorageDirectory().getPath();

			newFileName = sdcardPath + "/" + filename;

			out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[4096];

			int read;

			while ((read = in.read(buffer)) != -1)
			{

				out.write(buffer, 0, read);

			}

			in.close();

			out.flush();

			out.close();

		}
		catch (Exception e)
		{

			Log.e("tag", e.getMessage());

		}
		finally
		{
			try
			{
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (IOException e)
			{
			}
		}

	}

	/**
	 * Cancels without interrupting the worker; taskRunning is cleared here because a cancelled
	 * task gets onCancelled, not onPostExecute.
	 */
	@Override
	protected void onStop()
	{
		if (moreGameTask != null)
		{
			moreGameTask.cancel(false);
			moreGameTask = null;
		}
		taskRunning = false;
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		FlurryAgent.endTimedEvent("moregame");
		Log.w("idealx", "MoreGame onDestroy");
		super.onDestroy();
	}

	protected void loadMoreGame()
	{
		moreGameTask.execute(0L);
	}

	private class MoreGameTask extends AsyncTask<Long, Integer, Long>
	{

		protected void onPreExecute()
		{
			taskRunning = true;
		}

		@Override
		protected Long doInBackground(Long... reqs)
		{
			try
			{
				// UI changes go through the handler created on the main thread in onCreate, since
				// doInBackground runs off it.
				mHandler.post(postWaitingForUpdate);

				checkCopyDataFile();

				// The adapter receives the task itself; true refreshes the list and false closes
				// the screen.
				if (moreGameAdapter.loadMoreGame(this))
					mHandler.post(postUpdateUi);
				else
					mHandler.post(postFinishActivity);
			}
			catch (Throwable e)
			{
				// Catching Throwable turns any failure, errors included, into the error dialog
				// instead of a silent stop.
				setStackAndPost(e);
			}
			return 0L;
		}

		protected void onProgressUpdate(Integer... progress)
		{
		}

		protected void onPostExecute(Long result)
		{
			taskRunning = false;
		}
	}

	/**
	 * Disables the list while loading; postUpdateUi re-enables it and hides the bar again.
	 */
	private final Runnable postWaitingForUpdate = new Runnable()
	{
		public void run()
		{
			waitingBar.setVisibility(View.VISIBLE);
			moreGameListView.setEnabled(false);
		}
	};
	
	private final Runnable postUpdateUi = new Runnable()
	{
		public void run()
		{
			moreGameAdapter.notifyDataSetChanged();
			waitingBar.setVisibility(View.INVISIBLE);
			moreGameListView.setEnabled(true);
		}
	};

	private final Runnable postFinishActivity = new Runnable()
	{
		public void run()
		{
			finish();
		}
	};

	/**
	 * errorTrace becomes the throwable's message followed by its full printed stack trace.
	 */
	protected void setStackTrace(Throwable aThrowable)
	{
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		errorTrace = aThrowable.getMessage();
		errorTrace += result.toString();
	}

	protected void setStackAndPost(Throwable aThrowable)
	{
		setStackTrace(aThrowable);
		mHandler.post(displayError);
	}

	/**
	 * Shows the stored trace in a dialog whose OK button finishes the activity.
	 */
	protected Runnable displayError = new Runnable()
	{
		public void run()
		{
			Log.e("", errorTrace);

			AlertDialog.Builder confirm = new AlertDialog.Builder(MoreIdealGameActivity.this);
			confirm.setTitle("A Connection Error Occured!");

			confirm.setMessage("Please Review the README\n" + errorTrace);
			confirm.setNegativeButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			confirm.show().show();
		}
	};

	/**
	 * The clicked view carries the game URL, a fallback URL and the package name as tags under
	 * game_pic, game_desc and game_icon. The package name is logged before the empty-URL check,
	 * and if starting the first URL throws, the fallback is tried and its failure ignored.
	 */
	public void onClick(View v)
	{
		String url = (String) v.getTag(R.id.game_pic);
		String defaultUrl = (String) v.getTag(R.id.game_desc);
		String packName = (String) v.getTag(R.id.game_icon);
		FlurryAgent.logEvent(packName);
		if (url == null || url.length() == 0) return;

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(intent);
		}
		catch (Exception e)
		{
			try
			{
				Uri defaulturi = Uri.parse(defaultUrl);
				Intent defaultintent = new Intent(Intent.ACTION_VIEW, defaulturi);
				startActivity(defaultintent);
			}
			catch (Exception ee)
			{

			}
		}
	}
}

/*
 * Runs the game as a full-screen Android activity. It loads the native libraries, puts an
 * IdealGLSurfaceView in the main layout, gives the native Ideal engine the library and APK paths
 * plus a language code, and registers named sound effects and music with both the sound manager
 * and the engine. Lifecycle callbacks and window-focus changes pass start, pause, resume, stop and
 * destroy on to the engine, GL view and sound manager, with bPaused keeping pause from running
 * twice. Sensor readings are remapped to the display rotation and sent to the engine. Banner ads
 * go through a Handler, ChartBoost interstitials are cached with retry flags, and GCM registration
 * runs at start-up and is cancelled on destroy.
 */
package com.valbetro.TribalWarsTD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.COpenFeint.COpenFeint;
import com.CyreTro.EditTextViewFactory;
import com.MelneLin.CDeviceCamera;
import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;
import com.selmeria.Ideal;
import com.selmeria.IdealGLSurfaceView;
import com.valbetro.moregame.MoreIdealGameActivity;
import com.valbetro.userclient.IUserClient;
import com.sound.CSoundManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.Locale;

public class Defence3D extends Activity {

	static {
	        // Runs when the class is first initialized, so both libraries are loaded before
	        // onCreate calls into Ideal; the success log line runs only if both loads return.
	        try {                   
                System.loadLibrary("IdealWrap");
                System.loadLibrary("protobuf");
                Log.i("ideal", "IdealWrap OK");     
	        } catch (Exception e) {                 
	                Log.e("ideal", e.getMessage());
	        }
	}
	//----------------------------------------

	static final String HAS_ENTITLED = "hasBlueButton";
	static String HAS_SUBSCRIPTION = "hasSubscription";	
	public static boolean entitled = true;
	//--------------------
    private PowerManager.WakeLock wakeLock = null;
    
	/**
	 * Created in onCreate and added to the root layout; it is paused and resumed together with the
	 * engine.
	 */
	private IdealGLSurfaceView mGLView;
	private RelativeLayout mRootLayout;
	
	/**
	 * Last silence state read from the ringer mode; ProcessSilenceMode changes the volume only
	 * when a new reading differs from this value.
	 */
	private boolean m_IsSilence = false;
	
	/**
	 * Display rotation read once in onCreate; nativeGSensor uses it to choose the axis remapping,
	 * and values other than 0 to 3 send nothing.
	 */
	private int m_disOrien = 0;
	/**
	 * True while the engine, GL view and sound are paused; it starts true, so an onPause that
	 * comes before any resume does not pause a second time.
	 */
	private boolean bPaused = true;
	
	private int m_count = 0;
	
	/**
	 * Banner view looked up from the layout in onCreate; it is static, and the show path checks it
	 * for null before use.
	 */
	private static AdView adView; 
	/**
	 * Instance stored by onCreate so that the static finishGame can close the activity from code
	 * with no Activity reference, such as the exit dialog.
	 */
	private static Activity mActivity;
	
	/**
	 * Version name, version code and channel are filled in onCreate from package info and
	 * application meta-data, and are public static so other code can read them.
	 */
	public static String versionName;
	public static String versionCode;
	public static String channelID;
	/**
	 * Set in onCreate to ZHO for Chinese locales and to ENG for all others.
	 */
	public static String m_Language;
	/**
	 * Background server registration started by InitGCM; it is set back to null when the task
	 * completes and is cancelled by UnInitGCM.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask = null;
	/**
	 * Message code that shows the banner; the handler treats code 2 as hide.
	 */
	private final int SHOW_AD = 1;
	
	/**
	 * Gate for passing sensor readings to the engine; nothing in this class changes it, so every
	 * reading passes.
	 */
	private static boolean m_bNavigationHidden = true;
	private static EditTextViewFactory m_EditTextViewFactory = null;
	private static CDeviceCamera m_DeviceCamera = null;
	/**
	 * Resource path passed to the engine after the APK path; if nothing has set it before
	 * onCreate, it takes the APK path.
	 */
	public static String mResPath = null;
	public Defence3D() {
		
	}
	
	public IdealGLSurfaceView getGlView() {
		return mGLView;
	}
	
	/**
	 * Checked by the SHOW_AD branch; when false, the banner's visibility is left unchanged even
	 * when a network is available.
	 */
	public static Boolean m_bShowAd = true;
	
    /**
     * Slide-up and fade-in built by GenerateAnimation and replayed each time the banner is shown.
     */
    private AnimationSet animationSet;
    
    //chartboost--------
    private static final String TAG = "ChartBoost";
    /**
     * Message codes for mChartBoostHandler: one re-caches an interstitial, the other marks a
     * failed load for a later retry.
     */
    private static int CACHE_INTERSTITIAL = 1;
    private static int FAIL_LOAD_INTERSTITIAL = 2;
    private Handler mChartBoostHandler;
    /**
     * Set when an interstitial fails to load or is clicked; onResume and ShowChartBoostAD clear it
     * by caching again.
     */
    private boolean mNeedCacheChartBoost = false;
    // The ChartBoost plugin
    ChartBoost _cb;
    
    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the activity,
     * normally the main thread, so banner changes requested through showAD run on that thread.
     */
    Handler mHandler = new Handler() 
    {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
    		{
    		case SHOW_AD:
    		{
    			// SHOW_AD: with an available network, it plays the animation and shows the banner
    			// if allowed; with no network, it hides the banner so no empty ad area remains.
    			if(CheckNetwork())
    			{
    				if(m_bShowAd && adView != null)
    				{
	    		        adView.startAnimation(animationSet);
	    				adView.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{   			
    				if(adView!=null)
    					adView.setVisibility(View.GONE);
    			}
    		}break;
    		// Code 2 hides the banner only while a network is available; when offline, visibility
    		// is left as it is.
    		case 2:
    			if(CheckNetwork())
    			{
    				adView.setVisibility(View.GONE);
    			}
    			break;
    		}
		}
    };
	
	/**
	 * Posts a message instead of touching the view directly; it does nothing when there is no
	 * banner view.
	 */
	public void showAD(boolean isShow)
	{
		if(adView != null)
		{
			if(isShow)
			{
				Message msg = new Message();
				msg.what = SHOW_AD;   				
				mHandler.sendMessage(msg);
			}
			else
			{
				Message msg = new Message();
				msg.what = 2;   				
				mHandler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Stored first so that finishGame works from the exit dialog built below.
		mActivity = this;
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    
	    //----------------popup exit game message--------------------------------------
	    String title = getResources().getString(R.string.title);
	    String message = getResources().getString(R.string.message);
	    String ok = getResources().getString(R.string.ok);
	    String cancel = getResources().getString(R.string.cancel);

	    // Exit-confirmation builder handed to the GL view through mAlertbuilder; OK finishes the
	    // activity through finishGame, and cancel only closes the dialog.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(message)
	               .setTitle(title)
	                  .setPositiveButton(ok, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   Defence3D.finishGame();
	                  }
	               })
	               .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       // User cancelled the dialog
	                       dialog.cancel();
	                   }
	               });
	    builder.create();
	    //----------------------------------------------------------
	    
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These window changes come before setContentView, because requestWindowFeature must be
		// called before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		// Root layout that receives the GL view and is passed to the edit-text factory.
		RelativeLayout mRootLayout = (RelativeLayout) findViewById(R.id.MainLayout);


		mGLView  = new IdealGLSurfaceView(this); 
		mRootLayout.addView(mGLView);
		mGLView.mAlertbuilder = builder;
		   
		animationSet = GenerateAnimation();
    	adView = (AdView) findViewById(R.id.adView);
		m_EditTextViewFactory = new EditTextViewFactory(this, mRootLayout);
		// The static sound manager must exist before LoadSoundFromRaw, ProcessSilenceMode and
		// Ideal.SetSoundManager below use it.
		IdealGLSurfaceView.soundManager = new CSoundManager();
		IdealGLSurfaceView.soundManager.Init(this);

        //add versioncode and versionName-------------
        PackageManager pm = this.getPackageManager();  
        ApplicationInfo ai = null;
        String packageName = this.getPackageName();
        try {
       	 // Version values come from the package info; the channel ID comes from the application
       	 // meta-data read just after.
       	 PackageInfo pi = pm.getPackageInfo( packageName ,0);   
       	 versionName = pi.versionName;
       	 versionCode = String.valueOf(pi.versionCode);  
       	 
		 ai = pm.getApplicationInfo(packageName, 0);
		 Bundle metaData = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
		 // TD_CHANNEL_ID must be a string in the application meta-data; metaData is null when the
		 // manifest has no meta-data at all.
		 channelID = (String) metaData.get("TD_CHANNEL_ID");
		 Log.i("idealx", "qudao is  " + channelID);
		} catch (PackageManager.NameNotFoundException e) {
       	 e.printStackTrace();
		}
        //--------------------------------------
        
		//get apkPath
		String apkPath = ai.sourceDir;
		Log.i("idealx", "apkPath is " + apkPath);

		//get libpath
		String libpath = "/data/data/";
		// Native library directory built from the package name; for a package a.b it becomes
		// /data/data/a.b/lib.
		libpath += packageName + "/lib";
		Log.i("idealx", "libpath is " + libpath);
	    
		Configuration cfg = this.getResources().getConfiguration();
		Locale locale = cfg.locale;
		String localeCountry = locale.getCountry();
		String localeLanguage = locale.getLanguage();
		Log.i("idealx", "localeCountry is " + localeCountry + " localeLanguage is " + localeLanguage);
		// Reduces the locale to one of two codes by language alone: zh in any country gives ZHO,
		// and any other language, e.g. fr_FR, gives ENG.
		if (localeLanguage.equals("zh"))
			localeCountry = "ZHO";
		else
			localeCountry = "ENG";
		Log.i("idealx", "convert locale is " + localeCountry);
		Defence3D.m_Language = localeCountry;
		
		
		if(mResPath == null)
			mResPath = apkPath;
		// The engine receives the library directory, the APK and resource paths joined with a
		// pipe, and the language code; a nonzero result means initialization failed, the sound
		// manager is then not handed over, and sound registration below still runs.
		int resultCreate = Ideal.onCreate(libpath, apkPath+"|"+mResPath, localeCountry); 
		if ( resultCreate != 0) 
		{
			Log.e("idealx", "app initialize failed.");
		} 
		else
		{
			// Here a return of 0 means failure, the reverse of Ideal.onCreate, where 0 means
			// success.
			if (Ideal.SetSoundManager(IdealGLSurfaceView.soundManager) == 0 )
			{
				Log.e("idealx", "sound man init failed.");
			}
		}
		// Sound registration comes after engine creation because each registration also calls into
		// Ideal.
		LoadSoundFromRaw();
		
		ProcessSilenceMode();

		Display display = getWindowManager().getDefaultDisplay();
		// Read once; later rotation changes are not picked up by nativeGSensor.
		m_disOrien = display.getOrientation();
		Log.w("idealx" , "display.getRotation() = " + m_disOrien);
		
		m_EditTextViewFactory.Init();
		m_DeviceCamera = new CDeviceCamera();
		m_DeviceCamera.Init();
		
		//---openfeint---
		COpenFeint.Init(this);
				
		IUserClient.Connect(this);

		//----new chartboost---
        mChartBoostHandler = new Handler()
        {
                /*
                 *  Re-caches the interstitial on request, or flags a failed load
                 *  so caching is retried later in the activity life cycle
                 */       
                @Override
                public void handleMessage( Message msg )
                {
                        if ( msg.what == CACHE_INTERSTITIAL )
                        {
                                _cb.cacheInterstitial();
                                mNeedCacheChartBoost = false;
                                Log.i("chartboost", "ChartBoost cacheInterstitial");
                        }
                        else if ( msg.what == FAIL_LOAD_INTERSTITIAL )
                        {
                        	mNeedCacheChartBoost = true; 
                        }
                }
        };
        
		// The shared instance is given the delegate, app id and signature, then installed before
		// the first interstitial is cached.
		_cb = ChartBoost.getSharedChartBoost(this);
		_cb.setDelegate(chartBoostDelegate);		
		
		// Required call to initialize ChartBoost
		_cb.setAppId("YOUR_CHARTBOOST_APP_ID"); 
		_cb.setAppSignature("YOUR_CHARTBOOST_APP_SIGNATURE"); 
		
		_cb.install();
		

        _cb.cacheInterstitial();
		//----------------
		
		InitGCM();
		
	} 

    /**
     * Callbacks from ChartBoost; every should method returns true, so all requests and displays go
     * ahead, while failures, closes and clicks feed the retry flag and handler.
     */
    private ChartBoostDelegate chartBoostDelegate = new ChartBoostDelegate() 
    {
        public boolean shouldRequestInterstitial()
        {
                Log.i( TAG, "SHOULD REQUEST INSTERSTITIAL?" );
                return true;
        }

        public boolean shouldDisplayInterstitial(View interstitialView)
        {
                Log.i( TAG, "SHOULD DISPLAY INTERSTITIAL?" );
                return true;
        }
        
        // Posts to the handler instead of setting the flag here, so the flag changes on the
        // handler's thread.
        public void didFailToLoadInterstitial()
        {
                Message msg = new Message();
                msg.what = FAIL_LOAD_INTERSTITIAL;
                mChartBoostHandler.sendMessage(msg);
                Log.i( TAG, "INTERSTITIAL REQUEST FAILED" );
        }
        
        public void didDismissInterstitial(View interstitialView)
        {
                Log.i( TAG, "INTERSTITIAL DISMISSED" );
        }
        
        public void didCloseInterstitial(View interstitialView)
        {
                // Immediately re-caches an interstitial
                Message msg = new Message();
                msg.what = CACHE_INTERSTITIAL;
                mChartBoostHandler.sendMessage(msg);
                Log.i( TAG, "INSTERSTITIAL CLOSED" );
        }
        
        // Sets the flag directly; the next onResume or ShowChartBoostAD caches a new interstitial.
        public void didClickInterstitial(View interstitialView)
        {
                mNeedCacheChartBoost = true;
                Log.i("ChartBoost", "DID CLICK INTERSTITIAL" );
        }
        
        public boolean shouldDisplayLoadingViewForMoreApps()
        {
                
                return true;
        }
        
        public boolean shouldRequestMoreApps()
        {
                return true;
        }
        
        public boolean shouldDisplayMoreApps(View interstitialView)
        {
                Log.i( TAG, "SHOULD DISPLAY MORE APPS?" );
                return true;
        }
        
        public void didFailToLoadMoreApps()
        {
                Log.i( TAG, "MORE APPS REQUEST FAILED" );
        }
        
        public void didDismissMoreApps(View moreAppsView)
        {
                Log.i( TAG, "MORE APPS DISMISSED" );
        }
        
        public void didCloseMoreApps(View interstitialView) 
        {
                Log.i( TAG, "MORE APPS CLOSED" );
        }
        
        public void didClickMoreApps(View moreAppsView) 
        {
                Log.i( TAG, "MORE APPS CLICKED" );
        }
        
    };
    
	/**
	 * Maps engine sound names to raw resources; one resource can serve several names, e.g.
	 * skill_gjs_djy and skill_gjs_zzzc both use jn_5, and gj_4 serves two effects.
	 */
	private void LoadSoundFromRaw()
	{
		RegisterSfx("skill_ymr_kbdj",	R.raw.jn_1);
		RegisterSfx("skill_ymr_xxpx",	R.raw.jn_2);
		RegisterSfx("skill_ymr_rygt_s",	R.raw.jn_3s);
		RegisterSfx("skill_ymr_rygt_e",	R.raw.jn_3e);
		RegisterSfx("skill_gjs_ccyj",	R.raw.jn_4);
		RegisterSfx("skill_gjs_djy",	R.raw.jn_5);
		RegisterSfx("skill_gjs_zzzc",	R.raw.jn_5);
		RegisterSfx("skill_zxs_dlz",	R.raw.jn_7);
		RegisterSfx("skill_zxs_xxz",	R.raw.jn_9);
		RegisterSfx("skill_zxs_whfy",	R.raw.jn_8);
		//====begin neutral======
		RegisterSfx("bird",				R.raw.qt_9);
		RegisterSfx("bird01",			R.raw.qt_9_1);
		RegisterSfx("bird02",			R.raw.qt_9_2);
		RegisterSfx("bird03",			R.raw.qt_9_3);
		//=====end neutral======
		//====begin normal item====
		RegisterSfx("sleep_sfx",		R.raw.bf_5);
		RegisterSfx("power_sfx",		R.raw.bf_3);
		RegisterSfx("slow_sfx",			R.raw.bf_2);
		RegisterSfx("poison_sfx",		R.raw.bf_1);
		//====end normal item====
		//====begin effect sound=====
		RegisterSfx("toushiqi_sfx",		R.raw.gj_7);
		RegisterSfx("shijiaolong_sfx",  R.raw.gj_5);
		RegisterSfx("yeren_sfx",		R.raw.gj_1);
		RegisterSfx("toushibing_sfx",	R.raw.gj_4);	
		RegisterSfx("sniper_sfx",		R.raw.gj_6);
		RegisterSfx("vault_sfx",		R.raw.gj_10);
		RegisterSfx("feibiao_sfx",		R.raw.gj_4);
		//=====end effect sound====
		//=====begin ui sound=========
		RegisterSfx("confirm_sfx",		R.raw.ui_1);
		RegisterSfx("build_sfx",		R.raw.qt_6);
		RegisterSfx("npcDead_sfx",		R.raw.qt_1);
		RegisterSfx("newNpc_sfx",		R.raw.qt_7);
		//=====end ui sound===========
		
		//background music
		RegisterMusic("backGround_music", R.raw.bj_1);
		// Music is only registered, not preloaded with loadSfx the way effects are.
		RegisterMusic("backGround01_music", R.raw.bj_2);
		RegisterMusic("backGround02_music", R.raw.bj_3);
	}
	
	/**
	 * Any ringer mode other than normal, such as silent or vibrate, mutes all sound by scaling
	 * volume to 0, and normal restores 1; because m_IsSilence starts false, a normal ringer at
	 * start-up leaves the volume untouched.
	 */
	private void ProcessSilenceMode()
	{
        boolean isSilence = true;
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			isSilence = false;
		
		if (m_IsSilence != isSilence)
		{
			m_IsSilence = isSilence;
			if (m_IsSilence)
			    IdealGLSurfaceView.soundManager.setTotalVolueScale(0.0f);
			else 
				IdealGLSurfaceView.soundManager.setTotalVolueScale(1.0f);
		}
	}
	
	/**
	 * Registers the resource id with the sound manager, using it for both id arguments, preloads
	 * it as an effect, then tells the engine that the name maps to that id.
	 */
	private void RegisterSfx(String strSound, int rid)
	{
		IdealGLSurfaceView.soundManager.RegisterSoundPath(rid, rid, null);
		IdealGLSurfaceView.soundManager.loadSfx(rid);
		Ideal.RegisterSfx(strSound, rid);
	}
	private void RegisterMusic(String strMusic , int rid)
	{
		IdealGLSurfaceView.soundManager.RegisterSoundPath(rid, rid, null);
		Ideal.RegisterMusic(strMusic, rid);
	}
	/**
	 * Remaps accelerometer axes by display rotation; for the reading x=1, y=2: rotation 0 sends
	 * (2,-1), 1 sends (1,2), 2 sends (-2,1) and 3 sends (-1,-2), with z unchanged.
	 */
	protected void nativeGSensor(float x, float y, float z) {
		if(m_bNavigationHidden) {
            switch(m_disOrien){
            case  0 : Ideal.nativeGSensor( y, -x, z); break;
            case  1 : Ideal.nativeGSensor( x,  y, z); break;
            case  2 : Ideal.nativeGSensor(-y,  x, z); break;
            case  3 : Ideal.nativeGSensor(-x, -y, z); break;
            
		}
        
	}
}
/**
 * Orientation readings go to the engine unchanged, with no rotation remapping.
 */
protected void nativeTiltSensor(float x, float y, float z) {
	if(m_bNavigationHidden) {
		Ideal.nativeTiltSensor( x, y, z); 
	}
}
	/**
	 * Receives both sensors registered in onResume; any event not from the accelerometer is
	 * treated as an orientation reading.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				nativeGSensor(event.values[0], event.values[1], event.values[2]);
			else
				nativeTiltSensor(event.values[0], event.values[1], event.values[2]);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	/**
	 * Only while the game view is active: it starts the engine, and if the engine's status code is
	 * nonzero it shows a dialog whose quit button or cancel finishes the activity; -999 selects
	 * the err_sign text, and any other nonzero code selects err_init.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (IdealGLSurfaceView.m_IsGameView)
		{
			Ideal.onStart();
			bPaused = false;
		    
			if (Ideal.GetCode() != 0) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
				
				if (Ideal.GetCode() == -999) {
					alertDialogBuilder.setMessage(getResources().getString(R.string.err_sign));
				} else {
					alertDialogBuilder.setMessage(getResources().getString(R.string.err_init));
				}
				
				alertDialogBuilder.setPositiveButton(getResources().getString(R.string.quit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							finish();							
						}
				});
				
				alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
					public void onCancel(DialogInterface dialog) {
						finish();			
					}
				});
				
				alertDialogBuilder.create().show();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Unlike onStart, this runs whether or not the game view is active.
		Ideal.onRestart();
		bPaused = false;
	}

	@Override
	protected void onStop() {
		Ideal.onStop();
		super.onStop();
	}

	/**
	 * Tears down the surface, engine, sound, helpers, analytics and GCM in order, then kills the
	 * process, so static fields such as mResPath and mActivity start fresh on the next launch.
	 */
	@Override
	protected void onDestroy() {
		Ideal.OnSurfaceDestroyed();
		Ideal.onDestroy();
		IdealGLSurfaceView.soundManager.UnInit();
		m_EditTextViewFactory.UnInit();
		m_DeviceCamera.UnInit();
		FlurryAgent.onEndSession(this);
		COpenFeint.UnInit(this);
		IUserClient.DisConnect();
		UnInitGCM();
		super.onDestroy();  
				
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Sensors are unregistered on every pause, so no readings reach the engine until onResume
	 * registers them again.
	 */
	@Override
	protected void onPause()    { 
		super.onPause();
		
		TCAgent.onPause(this);
		COpenFeint.Pause(this);
		((SensorManager)getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorListener);
		
		// bPaused guards against pausing twice: onPause and losing window focus can both arrive
		// for the same interruption, and only the first one pauses the engine, the GL view and the
		// sound and releases the wake lock.
		if (!bPaused) {
			Ideal.onPause();
			mGLView.onPause();
		    IdealGLSurfaceView.soundManager.pauseAll();
		    
			bPaused = true;
			releaseWakeLock();
		}
		
	}
	
	/**
	 * The engine, GL view and sound resume here only when the game view is active and the keyguard
	 * is not restricting input; otherwise resuming is left to onWindowFocusChanged.
	 */
	@Override
	protected void onResume() { 
		super.onResume();
		//---chartboost onResume
		
		// Cache interstitial here if necessary   
		ChartBoost.getSharedChartBoost(this);
		// Uses up the retry flag set by a failed load or a click.
		if ( mNeedCacheChartBoost )        
		{ 
			mNeedCacheChartBoost = false; 
			runOnUiThread(new Runnable() 
			{ 
				@Override                        
				public void run()
				{
					try
					{                
							_cb.cacheInterstitial();
							mNeedCacheChartBoost = false;
							Log.i("chartboost", "ChartBoost onResume cacheInterstitial");
					}
					catch ( Exception e )                                
					{
							e.printStackTrace();
					}
				}
			});            
		}
		
        TCAgent.onResume(this);
        SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // Both sensors deliver to mSensorListener at game rate until onPause unregisters them.
        sensorManager.registerListener(mSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(mSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        
        if (IdealGLSurfaceView.m_IsGameView)
        {
			KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		    if (!km.inKeyguardRestrictedInputMode()) {
		    	
		        IdealGLSurfaceView.soundManager.resumeAll();
		        ProcessSilenceMode();
		        mGLView.onResume();
		        Ideal.onResume();
		        COpenFeint.Resume(this);
				bPaused = false;
		    }
		}
	}
	
	/**
	 * Gaining focus resumes everything without checking bPaused and is the only place the wake
	 * lock is acquired; losing focus pauses the same way onPause does and also hides the banner.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) { 
		
		if (IdealGLSurfaceView.m_IsGameView)
		{
			if (hasFocus) {
				IdealGLSurfaceView.soundManager.resumeAll();			        
				ProcessSilenceMode();
				mGLView.onResume();
				Ideal.onResume();
			    bPaused = false;
			    acquireWakeLock();
			} 
			else {
			    if (!bPaused) {
					Ideal.onPause();
					mGLView.onPause();
				    IdealGLSurfaceView.soundManager.pauseAll();
					bPaused = true;
				    releaseWakeLock();
					if (adView != null)
						adView.setVisibility(View.GONE);
				}
			} 
		}
		
	}
	

    /**
     * One-second slide up from one view height below the final position, Y going from 1.0 to 0.0
     * of the view's own height, combined with a fade from 0 to 1; AnimationSet(false) lets each
     * animation keep its own interpolator.
     */
    private AnimationSet GenerateAnimation()
    {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                                                             Animation.RELATIVE_TO_SELF, 0.0f,
                                                             Animation.RELATIVE_TO_SELF, 0.0f,
                                                             Animation.RELATIVE_TO_SELF, 1.0f,
                                                             Animation.RELATIVE_TO_SELF, 0.0f);

	translateAnimation.setDuration(1000);
	
	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	alphaAnimation.setDuration(1000);
	
	AnimationSet mAni = new AnimationSet(false);
	mAni.addAnimation(translateAnimation);
	mAni.addAnimation(alphaAnimation);
	                    		               
	return mAni;
    }
	
	/**
	 * Returns false both when there is no active network (info is null) and when the active
	 * network reports it is unavailable.
	 */
	private boolean CheckNetwork() { 
        boolean flag = false; 
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE); 
        NetworkInfo info = connectivityManager.getActiveNetworkInfo(); 
        
        if (info != null)
        	flag = info.isAvailable();
        	 
        return flag;
    } 

	/**
	 * Keeps at most one lock: a call while wakeLock is already set does nothing. The bright-screen
	 * lock keeps the display on while the game has focus.
	 */
	private void acquireWakeLock() {
	    if (wakeLock == null) {
	        Log.w("idealx", "Acquiring wake lock.");
	        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
	        wakeLock.acquire();
	    }
	}

	/**
	 * Sets the field to null after releasing, so the next acquireWakeLock creates a fresh lock.
	 */
	private void releaseWakeLock() {
	    if (wakeLock != null && wakeLock.isHeld()) {
	        Log.w("idealx", "Releasing wake lock.");
	        wakeLock.release();
	        wakeLock = null;
	    }
	}
	
	/**
	 * Static so the dialog listener can reach it; it finishes whichever instance onCreate stored
	 * last.
	 */
	public static void finishGame()
	{
		mActivity.finish();
	}
	
	/**
	 * An empty registration id means the device is not yet registered with GCM, so registration is
	 * requested; otherwise the existing id is sent to the app server in the background. Exceptions
	 * from the checks are printed and ignored so start-up continues.
	 */
	private void InitGCM()
	{
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);
			
			// Make sure the manifest was properly set.
			GCMRegistrar.checkManifest(this);
			
			final String regId = GCMRegistrar.getRegistrationId(this);
			if (regId.equals("")) {
			  // Automatically registers application on startup.
			  GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
			    final Context context = this;
			    // Register with the app server, but not in the UI thread.
			    // The task is cancelled in UnInitGCM(), hence the use of
			    // AsyncTask instead of a raw thread.
			    mRegisterTask = new AsyncTask<Void, Void, Void>() {
			      @Override
			      protected Void doInBackground(Void... params) {
			        boolean registered =
			          ServerUtilities.register(context, regId);

			        // Registering with the app server failed, so unregister
			        // the device from GCM; registration is tried again on
			        // the next start.
			        if (!registered) {
			          GCMRegistrar.unregister(context);
			        }
			        return null;
			      }
			        
			      @Override
			      protected void onPostExecute(Void result) {
			        mRegisterTask = null;
			      }
			        
			    };
			    mRegisterTask.execute(null, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels any server registration still running, then lets GCMRegistrar release its resources;
	 * errors are printed and do not stop onDestroy.
	 */
	private void UnInitGCM()
	{
		try {
			if (mRegisterTask != null) {
			    mRegisterTask.cancel(true);
			  }
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches first if a retry is pending, then shows an interstitial only if one is already
	 * cached; when none is cached, nothing appears.
	 */
	public void ShowChartBoostAD(int visible)
	{
		  if ( mNeedCacheChartBoost )
          {
                  _cb.cacheInterstitial();
                  mNeedCacheChartBoost = false;
          }

          if ( _cb.hasCachedInterstitial())
          {
                  _cb.showInterstitial();
                  Log.i("chartboost", "ChartBoost showInterstitial");
          }
	}
	
	/**
	 * Opens the more-games screen with fixed identifier strings.
	 */
	public void moreGame()
	{
		MoreIdealGameActivity.MoreGame(this, "AngerBC", "google");
	}
}

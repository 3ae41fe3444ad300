/*
 * Hosts a native game engine on Android. onCreate registers this activity, its context and several
 * helper objects with native code, then StartGame either shows a background image while an OBB
 * download or asset copy runs, or switches straight to the AngelicaView surface. View swaps and
 * similar UI work go through mHandler, whose message codes are MsgID ordinals, so static entry
 * points such as setResolutionScale and finishedObbDownLoad post work instead of touching views
 * directly. Lifecycle, key and touch events are forwarded to native code, with touch coordinates
 * multiplied by mResolutionScale. Static fields such as mThis, mCopyAssets and mHaveObbDownload
 * are shared state that StartGame reads, so they must be set before it runs.
 */
package com.dordenix.angelica;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AngelicaActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Message codes for mHandler; each is sent as its ordinal and mapped back with
	 * values()[msg.what], so reordering the constants changes what an already-sent number means.
	 */
	public static enum MsgID{
		 MID_SET_GLSURFACEVIEW,
		 MID_SHOW_FPS,
		 MID_SET_RESOLUTIONSCALE,
		 MID_UPDATE_TICK,
		 MID_UPDATE_COMPLETED,
		 MID_ASSETS_COPY_FINISHED
	}

	public static native void nativeOnJoystickKeyDown(int keycode);
	public static native void nativeOnJoystickKeyUp(int keycode);
	public static native void nativeOnJoystickLeftStick(float x,float y);
	public static native void nativeOnJoystickRightStick(float x,float y);
	public native static void nativeTouchesBegin(int id, float x, float y);
    public native static void nativeTouchesEnd(int id, float x, float y);
    /**
     * Move and cancel pass parallel arrays where index i of ids, xs and ys describes the same
     * pointer.
     */
    public native static void nativeTouchesMove(int[] ids, float[] xs, float[] ys);
    public native static void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);
    public native static void nativeInit(int width, int height, AssetManager assetManager, String strSDCardPath);
    public native static void nativeOnResume();
    public native static void nativeOnPause();
    public static native void nativeStep();
    public static native void nativeOnKeyDown(int key);
    public static native void nativeOnKeyUp(int key);
    public native static void nativeSetActivityObject(AngelicaActivity obj);
    public native static void nativeSetContextObject(Context obj);
    public native static void nativeSetResolutionScale(float scale);
    public native static int nativeGetFPS();
    
    /**
     * When true, StartGame shows the OBB progress dialog instead of the engine view, and
     * finishedObbDownLoad later dismisses it.
     */
    protected static boolean	mHaveObbDownload		=	false;
    /**
     * Factor applied to every touch coordinate before it reaches native code; setResolutionScale
     * also pushes it to mView through the handler.
     */
    public static float    mResolutionScale		=	1.0f;
    public static boolean		 mIsPaused			= false;
    public ProgressDialog	mObbProgressDialog	=	null;
    
    /**
     * Most recently created activity, assigned first thing in onCreate; static callbacks reach the
     * instance through it.
     */
    public static AngelicaActivity		mThis;
    public static void setObbDownLoadMode(boolean bEnable){
    	mHaveObbDownload		= bEnable;
    }
    
    /**
     * Acts only while the OBB dialog from StartGame is still showing. Because the dialog reference
     * is nulled, a second call does nothing; the view switch and the MID_ASSETS_COPY_FINISHED
     * notice are both posted to mHandler.
     */
    public static void finishedObbDownLoad(){
    	if (mThis.mObbProgressDialog != null) {
    		mThis.mObbProgressDialog.cancel();
    		mThis.mObbProgressDialog = null;
        	
    		mThis.SwitchToGLSurfaceView();
    		mThis.mHandler.sendEmptyMessage(MsgID.MID_ASSETS_COPY_FINISHED.ordinal());
    	}
    }	
    
	public static Boolean		isSkipMoviePlayerUnShowMP4Logo	= false;
	public static Boolean		b_isStartBackImgTime			= false;
	public static int			UpdateViewLabelColor			= 0;
	public static int 			CurrentLocale					= 0;
	public static int			mChannel;
    public static String		mChannelName;
    public static String		mstrVersionType;
    
    public static boolean	bIsDirectUrl					= false;
    public static String		strDirectUpdateUrl;
	public static String		strDirectServerlistUrl;
	public static String		mSrcDir;
	public static String		mSrcUpdateCfg;
	public static String		mSDCardRootDir;
	/**
	 * When false, onCreate skips StartGame, leaving the caller to start the game later.
	 */
	public static boolean	bStartGameRightNow				= true;
	public static boolean	bCleanUpdateLibWhenCopyAssets	= true;
	/**
	 * Set by setCopyAssets; when true and no OBB download is pending, StartGame copies mSrcDir
	 * into mSDCardRootDir on a background thread.
	 */
	protected static boolean	mCopyAssets						= false;
	public static AssetManager 	mAssetManager;
	public static Drawable		mIVBackground;
	
	public static UpdateControllerInterface		mUpdateInterface			= null;
	AngelicaView				mView;
	/**
	 * Held only between onResume and onPause; null whenever the activity is paused.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	public final boolean		mShowFPS				= false;
	private TextView			mFPSTextView			= null;
	private Button				mButton					= null;
	private GestureDetector		m_GestureDetector;
	
	/**
	 * Refuses to run on an emulator or without an external cache directory, showing an exit dialog
	 * instead. Only on a usable device are native objects and helpers registered.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mThis	=	this;
		mView = new AngelicaView(this);
		if(AngelicaHelper.isUsingVirtualDevice())
		{
			AngelicaHelper.showExitDialog(this, getString(R.string.no_emulator), getString(R.string.messagebox_exit));
		}
        else if(getExternalCacheDir() == null)
		{
			AngelicaHelper.showExitDialog(this, getString(R.string.sd_storage_not_available), getString(R.string.messagebox_exit));
		}
		else
		{
			m_GestureDetector = new GestureDetector(this, onGestureListener);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			mAssetManager = this.getAssets();
			
			nativeSetActivityObject(this);
			nativeSetContextObject(mView.getContext());
			
			// Each helper is created, stored in its static mThis and handed to native code, so
			// native code gets one Java instance per helper.
			AMediaPlayer.mThis = new AMediaPlayer();
			AMediaPlayer.nativeSetMediaPlayerObject(AMediaPlayer.mThis);
			
			mUpdateInterface = new UpdateController();
			AUIEditBoxHelper.mThis = new AUIEditBoxHelper();
			AUIEditBoxHelper.nativeSetEditBoxHelperObject(AUIEditBoxHelper.mThis);
			
			MessageBoxHelper.mThis = new MessageBoxHelper();
			MessageBoxHelper.nativeSetMessageBoxHelperObject(MessageBoxHelper.mThis);
			
			AngelicaHelper.mThis = new AngelicaHelper();
			AngelicaHelper.nativeSetAngelicaHelperObject(AngelicaHelper.mThis);
			
			VoiceManagerHelper.mThis = new VoiceManagerHelper();
			// The cache path is safe to dereference here because the branch above excluded a null
			// external cache directory.
			VoiceManagerHelper.nativeInit(VoiceManagerHelper.mThis, this.getExternalCacheDir().getAbsolutePath());
			VoiceManagerHelper.mThis.clearCache();
			if (bStartGameRightNow) {
				StartGame();
			}
			
		}
	}
	/**
	 * A fling pages the update view; while there is none, it does nothing.
	 */
	public void doResult(int result){
		if(UpateViewController.mThis == null){
			return;
		}
		if(result == LEFT){
			System.out.println("go left");
			UpateViewController.mThis.Change2Left();
			
		}else if(result == RIGHT){
			System.out.println("go right");
			UpateViewController.mThis.Change2Right();
		}
	}
	/**
	 * Picks one of three starts. A pending OBB download shows the background plus a progress
	 * dialog. A requested asset copy shows the background and starts an AssetCopyer thread.
	 * Otherwise it switches directly to the engine view.
	 */
	public void StartGame(){

    	if (!mHaveObbDownload) {
    		if(mCopyAssets)
        	{
    			SwitchToImageView(mIVBackground);
            	
                // Copying runs on its own thread so the UI thread is not blocked; AssetCopyer
                // receives this activity along with the source and target directories.
                Thread thread = new Thread(new AssetCopyer(this, mSrcDir, mSDCardRootDir));
                thread.start();
        	}
        	else
        	{
        		SwitchToGLSurfaceView();
        	}
    	}
    	else
    	{
    		SwitchToImageView(mIVBackground);

    		mObbProgressDialog =	new ProgressDialog(this);
			mObbProgressDialog.setMax(100);
			mObbProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mObbProgressDialog.setTitle("download obb prepare!"); 
			// The user cannot dismiss the dialog; only finishedObbDownLoad cancels it.
			mObbProgressDialog.setCancelable(false);
			mObbProgressDialog.setCanceledOnTouchOutside(false);
			mObbProgressDialog.show();
			Window window = mObbProgressDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes(); 
			// Zero dimming keeps the background image behind the dialog fully visible.
			params.dimAmount = 0.0f;
			params.gravity = Gravity.CENTER_HORIZONTAL;
			window.setAttributes(params); 
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 去除进度条方框背景 
    	}
	}
    /**
     * Clears three of the static helper references set in onCreate; MessageBoxHelper,
     * AngelicaHelper and mThis keep theirs.
     */
    @Override
    protected void onDestroy(){   
    	super.onDestroy();

    	VoiceManagerHelper.mThis	=	null;
    	AUIEditBoxHelper.mThis		=	null;
    	AMediaPlayer.mThis			= 	null;

    	finish();
    }
    
	/**
	 * Marks the game paused and pauses the view and native engine, then releases the wake lock;
	 * onResume reverses these steps and acquires a fresh lock.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mIsPaused = true;
		mView.onPause();
		nativeOnPause();
		
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		mIsPaused = false;
		nativeOnResume();
		// onPause nulls the lock, so each resume creates and acquires exactly one new lock.
		if (mWakeLock == null) {
			PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, 
					"XYIESI");
			mWakeLock.acquire();
		}
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Volume keys fall through to default handling so the music stream chosen in onCreate still
	 * changes volume. Every other key, Back included, goes to native code and is reported as
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println(keyCode);
		switch(keyCode)
		{

		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return super.onKeyDown(keyCode, event);
			
			default:
				break;
		}
		nativeOnKeyDown(keyCode);
		
		return true;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return super.onKeyUp(keyCode, event);
				
			default:
				break;
		}
		nativeOnKeyUp(keyCode);
		
		return true;
	}
	/**
	 * Direction codes passed from the fling listener to doResult.
	 */
	private final int LEFT = 0;
	private final int RIGHT = 1;
	 @Override    
	    public void onStart(){  			
	    	super.onStart();  

	    }  
	
	/**
	 * Builds scaled arrays for every pointer, then sends begin or end for the single pointer that
	 * changed and the full arrays for move and cancel. The gesture detector then sees every event,
	 * and its result is returned. For example, with mResolutionScale 0.5 a touch at (800, 400)
	 * reaches native code as (400, 200).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int Pointers  = event.getPointerCount();
		
		int[] 	ids		=	new int[Pointers];
    	float[]	xs		=	new float[Pointers];
    	float[]	ys		=	new float[Pointers];
    	
    	for(int i = 0; i < Pointers; i++)
    	{
    		ids[i]	=	event.getPointerId(i);
    		xs[i]	=	event.getX(i) * mResolutionScale;
    		ys[i]	=	event.getY(i) * mResolutionScale;
    	}
		
    	// Masking strips the pointer-index bits so POINTER_DOWN and POINTER_UP match whichever
    	// finger changed.
    	switch (event.getAction() & MotionEvent.ACTION_MASK)
    	{
    	case MotionEvent.ACTION_DOWN:
    	{
    		int   id = event.getPointerId(0);
        	float x  = xs[0];
        	float y  = ys[0];
        	
    		AngelicaActivity.nativeTouchesBegin(id, x, y);

            break;
    	}

    	case MotionEvent.ACTION_UP:
    	{
    		int   id = event.getPointerId(0);
        	float x  = xs[0];
        	float y  = ys[0];
        	
    		AngelicaActivity.nativeTouchesEnd(id, x, y);

            break;
    	}

    	case MotionEvent.ACTION_POINTER_DOWN:
    	{
    		// The changed pointer's index sits in the action's high bits; for example, action
    		// 0x0105 shifted right by 8 gives index 1, the second pointer.
    		int index = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        	int id = event.getPointerId(index);
        	float x = event.getX(index) * mResolutionScale;
        	float y = event.getY(index) * mResolutionScale;
        	
        	AngelicaActivity.nativeTouchesBegin(id, x, y);
    		 break; 
    	}

    	case MotionEvent.ACTION_POINTER_UP:
    	{
    		int index = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        	int id = event.getPointerId(index);
        	float x = event.getX(index) * mResolutionScale;
        	float y = event.getY(index) * mResolutionScale;
    		
        	AngelicaActivity.nativeTouchesEnd(id, x, y);
    		 break; 
    	}

    	case MotionEvent.ACTION_MOVE:
    	{
    		AngelicaActivity.nativeTouchesMove(ids, xs, ys);
    		 break; 
    	}

    	case MotionEvent.ACTION_CANCEL:
    	{
    		AngelicaActivity.nativeTouchesCancel(ids, xs, ys);
    		 break; 
    	}
    	}
    	
		return this.m_GestureDetector.onTouchEvent(event);
	}
	/**
	 * Forces the view's layout into landscape shape, with the longer display side as width; a
	 * 1080x1920 display gives 1920 wide by 1080 high. Nothing changes while the view has no layout
	 * params.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Display display =	getWindowManager().getDefaultDisplay();
		int Width	=	display.getWidth();
		int Height	=	display.getHeight();
		
		if(mView.getLayoutParams() != null)
		{
			mView.getLayoutParams().width	=	Math.max(Width, Height);
			mView.getLayoutParams().height	=	Math.min(Width, Height);
		}	
	}
	
	@SuppressLint("NewApi")
	public void hideSystemUi() {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideSystemUi();
		}
	}
	
	/**
	 * Posting lets callers on any thread request the switch; the handler then sets mView as the
	 * content view.
	 */
	public void SwitchToGLSurfaceView(){
		mHandler.sendEmptyMessage(MsgID.MID_SET_GLSURFACEVIEW.ordinal());
	}
	
	public void onAssetsCopyFinished(){
	}
	
	
	/**
	 * Replaces the content with a full-screen image stretched by FIT_XY; the engine view stays
	 * detached until MID_SET_GLSURFACEVIEW restores it.
	 */
	private void SwitchToImageView(Drawable d){
		LinearLayout linearLayout = new LinearLayout(this);  
	    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
	    linearLayout.setLayoutParams(ll);  
	    
	    ImageView iv = new ImageView(this);
	    iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));   
	    iv.setScaleType(ImageView.ScaleType.FIT_XY);  
	    ViewGroup.LayoutParams vl = new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);  

	    iv.setAdjustViewBounds(false);

	    iv.setImageDrawable(d);

	    linearLayout.addView(iv, vl);
	    setContentView(linearLayout);
	    hideSystemUi();
	}
	
	/**
	 * Stores settings that StartGame reads, so it must be called before StartGame for them to take
	 * effect.
	 */
	public static void setCopyAssets(boolean isCopy, String srcDir, Drawable d)
	{
		mCopyAssets	=	isCopy;
		mSrcDir	=	srcDir;
		mIVBackground =	d;
	}
	
	/**
	 * Total bytes equal block size times block count; both stay 0 when storage is not mounted, so
	 * the result is then 0.
	 */
	public static long getSDCardSize(){
		String sdcard = Environment.getExternalStorageState();
		long blockSize = 0;
		long blockCount = 0;
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			String path = "mnt/sdcard";
			StatFs sf = new StatFs(path);
			blockSize = sf.getBlockSize();
			blockCount = sf.getBlockCount();
		}
		return blockSize * blockCount;
	}

	/**
	 * Free bytes equal available blocks times block size, or 0 when storage is not mounted.
	 */
	public static long getSDCardAvailSize(){
		String sdcard = Environment.getExternalStorageState();
		long blockSize = 0;
		long avail = 0;
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			String path = "sdcard";
			StatFs sf = new StatFs(path);
			blockSize = sf.getBlockSize();
			avail = sf.getAvailableBlocks();
		}
		return avail * blockSize;
	}

	/**
	 * Splits the first line of /proc/meminfo on whitespace and multiplies its second field, in kB,
	 * by 1024; "MemTotal: 2048000 kB" gives 2097152000 bytes. Returns 0 if reading fails.
	 */
	public static long getMemSize(){
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader Reader = new BufferedReader(fileReader, 8192);
			String str = Reader.readLine();
			initial_memory = Long.valueOf(str.split("\\s+")[1])*1024;
			Reader.close();
		} catch (IOException e) {
		}
		return initial_memory;
	}
	
	protected void onStop(){  
    	super.onStop();  
    }  
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data)   
    {  
    	super.onActivityResult(requestCode, resultCode, data);   
    }  
    
	/**
	 * Ignored until an activity exists. Otherwise it stores the scale, which touch handling uses
	 * at once, and posts the view update to mHandler.
	 */
	public static void setResolutionScale(float scale){
		if (mThis != null) {
			mResolutionScale = scale;
			mThis.mHandler.sendEmptyMessage(MsgID.MID_SET_RESOLUTIONSCALE.ordinal());
		}
	}
	
	/**
	 * Horizontal travel beyond 600 px is checked before vertical travel beyond 350 px. Left or up
	 * pages left; right or down pages right. For example, dx = -700 with dy = 400 gives LEFT.
	 * Every fling is reported as handled.
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {  
		       
		       public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
		               float velocityY) {  
		           
		       
		           float distanceX=e2.getX()-e1.getX();  
		           float distanceY=e2.getY()-e1.getY();  
		           
		           if(distanceX<-600){  
		                //左滑  
		           		doResult(LEFT);
		           }else if(distanceX>600){  
		                //右滑  
		        	   doResult(RIGHT);
		           }else if(distanceY<-350){  
		                //上滑  
		        	   doResult(LEFT);
		           }else if(distanceY>350){  
		                //下滑  
		        	   doResult(RIGHT);
		           }  
		   
		           return true;  
		       }  

		};  
		
		public int getOriginalWindowWidth(){
			return getWindowManager().getDefaultDisplay().getWidth();
		}
		
		public int getOriginalWindowHeight(){
			return getWindowManager().getDefaultDisplay().getHeight();
		}
		
		public SurfaceView getSurfaceView(){
			return mView;
		}
		
		/**
		 * Created in a field initializer, so it binds to the Looper of the thread that constructs
		 * the activity. msg.what must be a valid MsgID ordinal, or values()[...] throws.
		 */
		public Handler    mHandler                = new Handler() {
	        public void handleMessage(android.os.Message msg) {
	        	if (msg != null) {
	            	MsgID msgtype = AngelicaActivity.MsgID.values()[msg.what];
	        		switch(msgtype)
	        		{
	        		case MID_SET_GLSURFACEVIEW:
	        			setContentView(mView);
	        			hideSystemUi();
	        			break;
	        		// FPS is read from native code at the moment the message is handled, not when
	        		// it was sent.
	        		case MID_SHOW_FPS:
	        			if (mFPSTextView != null) {
	        				int fps = nativeGetFPS();
	            			mFPSTextView.setText("FPS: " + fps);
	        			}
	        			break;
	        		case MID_SET_RESOLUTIONSCALE:
	        			if (mView != null) {
	        				mView.setResolutionScale(mResolutionScale);
	        			}
	        			break;
	        		// Tick and completion reach the update view only while one exists; otherwise
	        		// the message is dropped.
	        		case MID_UPDATE_TICK:
	        			if(UpateViewController.mThis != null)
	        			{
	        				UpateViewController.mThis.tick();
	        			}
	        				
	        			break;
	        		case MID_UPDATE_COMPLETED:
	        			if(UpateViewController.mThis != null) UpateViewController.mThis.exit();
	        			break;
	        		case MID_ASSETS_COPY_FINISHED:
	        			mThis.onAssetsCopyFinished();
	        			break;
	        		}
	        	}
	        }
	  };
	
}

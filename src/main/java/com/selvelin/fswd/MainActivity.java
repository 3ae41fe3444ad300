/*
 * Shows a debug screen whose button starts the jason activity, loads the native libraries, and
 * passes its lifecycle callbacks on to faceBookHelper and ArcSDK. onCreate must create the helper
 * before any other callback runs, because each of them calls it. onResume closes the screen
 * whenever ArcSDK reports no current account.
 */
package com.selvelin.fswd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.business.FaceBookHelper;
import com.dordenix.arc.sdk.ArcSDK;

public class MainActivity extends Activity {
	/**
	 * Opens jason with an explicit intent that carries no extras.
	 */
	private View.OnClickListener startGameListener = new View.OnClickListener(){
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
        intent.setClass(MainActivity.this, jason.class );
        MainActivity.this.startActivity(intent);
    }
    };

    static {
        // Runs once when the class is loaded, which is before any onCreate.
        System.loadLibrary("codec");
        System.loadLibrary("fmodex");
        System.loadLibrary("openssl");
        System.loadLibrary("jason");
    }
    
	
    /**
     * Set in onCreate to the newest instance, so other code can reach it statically.
     */
    public static Activity currentActivity = null;
    /**
     * This flag is static and lives for the whole process, so a recreated activity skips the load
     * block below.
     */
    public static boolean bLoadJni = false;

	
    
    
	private FaceBookHelper faceBookHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button button = findViewById(R.id.button1);
		button.setOnClickListener(startGameListener);
		TextView tv= findViewById(R.id.textview1);
		tv.setText("Game Debuger");
		currentActivity = this;
	      /**避免重复加载库文件*/
        if(!bLoadJni)
        {
            bLoadJni = true;

            System.loadLibrary("codec");
            System.loadLibrary("fmodex");
            System.loadLibrary("openssl");
            System.loadLibrary("jason");
        }
        // The helper receives the same saved-state bundle, which is null on a fresh start.
        faceBookHelper = new FaceBookHelper(this);
        faceBookHelper.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		ArcSDK.getInstance().onResume(this);
		faceBookHelper.onResume();
		// A null account finishes the activity on every resume, and the return ends this method
		// there.
		UserInfo userInfo = ArcSDK.getInstance().getCurrentAccount(this);
		if (userInfo == null) {
			this.finish();
			return;
		}

	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		faceBookHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ArcSDK.getInstance().onPause(this);
		faceBookHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		faceBookHelper.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		faceBookHelper.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		faceBookHelper.onActivityResult(requestCode, resultCode, data);
	}

}

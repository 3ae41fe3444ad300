package com.selvelin.fswd;

import android.os.Bundle;

import com.dordenix.angelica.AngelicaActivity;
import com.selvelin.fswd.apprater.AppRater;

/**
 * The game screen. AngelicaActivity starts the game; the rate prompt counts this launch once
 * AngelicaActivity.mThis is set, which AppRater.init reads.
 */
public class jason extends AngelicaActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		AppRater.init(3, -1, 1.0f, 1.0f, true);
		AppRater.setRateTitle(getString(R.string.apprater_title));
		AppRater.setRateMsg(getString(R.string.apprater_message));
		AppRater.setButtonLabel(getString(R.string.apprater_rate), getString(R.string.apprater_remind), getString(R.string.apprater_refuse));
		AppRater.appLaunched();
	}
}

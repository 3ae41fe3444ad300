/*
 * Application subclass that adds no behaviour to the platform Application.
 */
package com.dordenix.arc.ui;

import android.app.Application;

public class BaseApplication extends Application {
}

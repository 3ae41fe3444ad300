package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.VersionTag;
import com.dordenix.arc.sdk.ArcConfig;
import com.dordenix.arc.sdk.ArcSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of the start command: Robolectric stands in for the device. It starts the app
 * by its launcher intent, prints each screen's visible text and writes a PNG of it to
 * target/screens. Run by run.sh, not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = start(launch);
        show("launch", main);

        View button = main.findViewById(com.selvelin.fswd.R.id.button1);
        System.out.println("> tap " + ((TextView) button).getText());
        button.performClick();
        Activity game = start(shadowOf(main).getNextStartedActivity());
        show("game", game);

        ArcConfig config = new ArcConfig();
        VersionTag appInfo = new VersionTag();
        appInfo.setMajorVersion(1203);
        appInfo.setMinorVersion(7);
        config.setAppInfo(appInfo);
        ArcSDK.getInstance().initConfig(main, config);
        System.out.println("> ArcSDK.doLogin(activity, listener, false)");
        ArcSDK.getInstance().doLogin(main, new ArcSDK.OnArcLoginListener() {
            @Override public void onLoginSuccess(UserInfo info) { System.out.println("login: " + info.getDisplayName()); }
            @Override public void onCancelLogin() { System.out.println("login cancelled"); }
            @Override public void onLoginFailed(String message) { System.out.println("login failed: " + message); }
        }, false);
        show("login", start(shadowOf(main).getNextStartedActivity()));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getName());
        print(root);
        SCREENS.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
        } else {
            System.out.println("   " + view.getClass().getSimpleName());
        }
    }
}

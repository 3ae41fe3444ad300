/*
 * Drives the app through one flow the way a person would: it builds each activity from the intent
 * the previous one started, taps and types into views looked up by resource name, and runs the
 * main looper until a listener answers or 15 seconds pass. Every SDK callback goes through hear,
 * which keeps the latest message in heard; the waits poll that field, and quickGuest clears it so
 * the next step starts unanswered. The copy and obb flows end early, while the rest initialize the
 * SDK before their own steps.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenix.angelica.AngelicaActivity;
import com.dordenix.angelica.AngelicaView;
import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.VersionTag;
import com.dordenix.arc.sdk.ArcConfig;
import com.dordenix.arc.sdk.ArcSDK;
import com.laohu.pay.GameOrder;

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
import java.util.function.BooleanSupplier;

/**
 * The host's part of the start command: Robolectric stands in for the device. It starts the app
 * by its launcher intent, then runs one flow (system property "flow", words after it in
 * "flow.args"), printing each screen's visible text and writing a PNG of it to target/screens.
 * Run by run.sh, not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {
    /**
     * Relative to the working directory; show creates it when needed, and the copy flow puts its
     * sdcard folder under it.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Trimmed, then split on runs of whitespace; a missing or blank property gives one empty
     * string, so args.length is 1 and args[0] is "", which is why pay also checks isEmpty.
     */
    private final String[] args = System.getProperty("flow.args", "").trim().split("\\s+");
    /**
     * Latest listener message, null until a callback arrives; waits poll it, so it must be reset
     * before a new answer is expected.
     */
    private String heard;

    /**
     * One listener serves doLogin, guestUserQuickLogin and account switches, so any of their
     * answers lands in heard.
     */
    private final ArcSDK.OnArcLoginListener login = new ArcSDK.OnArcLoginListener() {
        @Override public void onLoginSuccess(UserInfo info) { hear("login success: " + info.getDisplayName() + " (" + info.getUserType() + ", uid " + info.getGameUid() + ")"); }
        @Override public void onCancelLogin() { hear("login cancelled"); }
        @Override public void onLoginFailed(String message) { hear("login failed: " + message); }
    };

    @Test
    public void run() throws Exception {
        String flow = System.getProperty("flow", "start");
        // The launch intent names the main activity, so the run starts where a device launcher
        // would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = start(launch);
        show("launch", main);
        // These three flows go through the main screen's button into the game activity; every
        // other flow calls the SDK from the main activity directly.
        if (flow.equals("start") || flow.equals("copy") || flow.equals("obb")) {
            File copied = new File("target/screens/sdcard").getAbsoluteFile();
            if (flow.equals("copy")) {
                // Set before the tap so the game activity finds them when it starts; the sdcard
                // root lies under target/screens, next to the pictures.
                System.out.println("> AngelicaActivity.setCopyAssets(true, \"gamedata\", background), mSDCardRootDir = " + copied);
                AngelicaActivity.setCopyAssets(true, "gamedata", new ColorDrawable(0xff204060));
                AngelicaActivity.mSDCardRootDir = copied.getPath();
            }
            if (flow.equals("obb")) {
                System.out.println("> AngelicaActivity.setObbDownLoadMode(true)");
                AngelicaActivity.setObbDownLoadMode(true);
            }
            View button = main.findViewById(com.selvelin.fswd.R.id.button1);
            System.out.println("> tap " + ((TextView) button).getText());
            button.performClick();
            // The click only records the intent on the shadow; start builds the activity that
            // intent names.
            Activity game = start(shadowOf(main).getNextStartedActivity());
            show("game", game);
            if (flow.equals("copy")) {
                // Waits until a shown AngelicaView appears anywhere under the decor view; after 15
                // s the flow goes on regardless.
                waitFor(() -> findView(game.getWindow().getDecorView(), AngelicaView.class));
                show("game-copied", game);
                // Lists each file under the copied root with its size, paths relative to that
                // root.
                print(copied, copied);
                return;
            }
            if (flow.equals("obb")) {
                System.out.println("> AngelicaActivity.finishedObbDownLoad()");
                AngelicaActivity.finishedObbDownLoad();
                // Runs pending fragment work and the looper so the screen after the download is
                // drawn.
                settle(game);
                show("game-after-obb", game);
                return;
            }
        }

        // Every flow past this point is told the app is version 1203.7, and initConfig runs before
        // any of their ArcSDK calls.
        ArcConfig config = new ArcConfig();
        VersionTag appInfo = new VersionTag();
        appInfo.setMajorVersion(1203);
        appInfo.setMinorVersion(7);
        config.setAppInfo(appInfo);
        System.out.println("> ArcSDK.initConfig(activity, config)");
        ArcSDK.getInstance().initConfig(main, config);
        ArcSDK.getInstance().setSwitchAccountListener(main, login);
        switch (flow) {
            case "start":
                // Stops once the login page is shown; nothing waits for a login.
                loginPage(main);
                break;
            case "guest": {
                Activity page = loginPage(main);
                tap(page, "guest_login");
                show("guest", page);
                tap(page, "continue_btn");
                // Blocks up to 15 s for the login listener's answer.
                await();
                break;
            }
            case "email": {
                Activity page = loginPage(main);
                tap(page, "email_login");
                // First flow word is the email, second the password; a missing one is typed as
                // empty text.
                type(page, "email", args.length > 0 ? args[0] : "");
                type(page, "password", args.length > 1 ? args[1] : "");
                tap(page, "sign_in");
                // Ends on a listener answer or on either prompt becoming shown, so rejected input
                // need not wait the full 15 s.
                waitFor(() -> heard != null || find(page, "arc_email_prompt").isShown() || find(page, "arc_password_prompt").isShown());
                show("email", page);
                break;
            }
            case "saved":
                // A guest login first, then doLogin with true, unlike the false in loginPage; the
                // flow waits for the listener, not for a page.
                quickGuest(main);
                System.out.println("> ArcSDK.doLogin(activity, listener, true)");
                ArcSDK.getInstance().doLogin(main, login, true);
                await();
                break;
            case "home": {
                quickGuest(main);
                System.out.println("> ArcSDK.startHome(activity)");
                ArcSDK.getInstance().startHome(main);
                final Activity home = start(shadowOf(main).getNextStartedActivity());
                show("home", home);
                tap(home, "game_layout");
                // Done once the list has at least one row; a missing view or one of another type
                // counts as not yet.
                waitFor(() -> {
                    View list = find(home, "list_view");
                    return list instanceof ListView && ((ListView) list).getCount() > 0;
                });
                show("games", home);
                break;
            }
            case "pay": {
                quickGuest(main);
                GameOrder order = new GameOrder();
                // With flow.args "gem_500" the sku is gem_500 and the order number
                // launcher-order-1; with no words the sku is gem_100.
                order.setOrderNo(args.length > 1 ? args[1] : "launcher-order-1");
                order.setSku(args.length > 0 && !args[0].isEmpty() ? args[0] : "gem_100");
                order.setRoleId(42);
                System.out.println("> ArcSDK.payment(activity, order " + order.getOrderNo() + ", sku " + order.getSku() + ")");
                ArcSDK.getInstance().payment(main, order, (code, msg) -> hear("payment finished: " + code + " " + msg));
                // If the payment started no activity, the flow only waits for the callback.
                Intent payIntent = shadowOf(main).getNextStartedActivity();
                if (payIntent != null) {
                    start(payIntent);
                }
                await();
                break;
            }
            case "logout":
                quickGuest(main);
                System.out.println("> ArcSDK.doLogout(activity, listener)");
                ArcSDK.getInstance().doLogout(main, new ArcSDK.OnArcLogoutListener() {
                    @Override public void onLogoutSuccess() { hear("logout success"); }
                    @Override public void onCancelLogout() { hear("logout cancelled"); }
                    @Override public void onLogoutFailed() { hear("logout failed"); }
                });
                await();
                // Read after the logout answer, to show what the SDK now reports.
                System.out.println("   login status now: " + ArcSDK.getInstance().getLoginStatus(main));
                break;
            default:
                throw new IllegalArgumentException("unknown flow " + flow + ": start, copy, obb, guest, email, saved, home, pay, logout");
        }
    }

    /**
     * Expects doLogin with false to start an activity; the page is built from that intent and
     * returned so flows can tap into it.
     */
    private Activity loginPage(Activity main) throws Exception {
        System.out.println("> ArcSDK.doLogin(activity, listener, false)");
        ArcSDK.getInstance().doLogin(main, login, false);
        Activity page = start(shadowOf(main).getNextStartedActivity());
        show("login", page);
        return page;
    }

    /**
     * Leaves a guest signed in; clearing heard afterwards keeps the flow's own await from
     * returning on this login's answer.
     */
    private void quickGuest(Activity main) throws Exception {
        System.out.println("> ArcSDK.guestUserQuickLogin(activity, listener)");
        ArcSDK.getInstance().guestUserQuickLogin(main, login);
        await();
        heard = null;
    }

    private void hear(String what) {
        heard = what;
        System.out.println("   listener: " + what);
    }

    /** Waits for the listener; a toast the flow raised on the way is printed too. */
    private void await() throws Exception {
        waitFor(() -> heard != null);
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("   toast: " + toast);
        }
    }

    /**
     * Idles the main looper before each 20 ms sleep so posted callbacks run; on timeout it prints
     * a note and returns rather than failing, so the screenshot shows whatever is there.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                System.out.println("   (nothing came within 15 s)");
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static View find(Activity activity, String id) {
        // Resolves the id by name at run time, so flows can name the SDK's views without its R
        // class.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void tap(Activity activity, String id) {
        View view = find(activity, id);
        // Prints the label a user would see, or the id name for views without text.
        System.out.println("> tap " + (view instanceof TextView ? ((TextView) view).getText() : id));
        view.performClick();
        // Settled so the click's effects are in place before the next step.
        settle(activity);
    }

    private static void type(Activity activity, String id, String text) {
        System.out.println("> type " + id + ": " + text);
        ((TextView) find(activity, id)).setText(text);
    }

    private static void settle(Activity activity) {
        // Pending fragment transactions run first so their views exist when the looper is idled.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must carry an explicit component; asSubclass throws ClassCastException if the
        // class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup carries the activity through create, start, resume and visible, so the decor view
        // is laid out for the picture.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        return activity;
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getName());
        print(root);
        SCREENS.mkdirs();
        // Sized from the decor view's layout, so a view with no width or height would make
        // createBitmap throw; at mdpi one dp is one pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static boolean findView(View view, Class<?> type) {
        // Depth-first; matches only a view of the type that is also shown, which needs every
        // ancestor visible.
        if (type.isInstance(view) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findView(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(File file, File root) {
        File[] children = file.listFiles();
        // Null for a regular file, and for a missing path too: if the root itself is missing, the
        // line reads "copied:  (0 bytes)". An empty directory prints nothing.
        if (children == null) {
            System.out.println("   copied: " + root.toPath().relativize(file.toPath()) + " (" + file.length() + " bytes)");
            return;
        }
        for (File child : children) {
            print(child, root);
        }
    }

    private static void print(View view) {
        // A view that isn't VISIBLE is skipped with its whole subtree.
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
            // Empty text falls back to the hint, so empty fields show their placeholder; a null
            // hint prints as "null".
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
        } else {
            System.out.println("   " + view.getClass().getSimpleName());
        }
    }
}

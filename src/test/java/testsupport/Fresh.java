/*
 * Resets the SDK's account state between tests: by reflection it nulls AccountManager's current
 * account and AccountDBManager's static instance, then clears the user info cache.
 */
package testsupport;

import android.content.Context;

import com.dordenix.arc.bean.UserInfoCache;
import com.dordenix.arc.manager.AccountManager;
import com.dordenix.arc.storage.db.AccountDBManager;

import java.lang.reflect.Field;

/** The SDK's singletons outlive a test under Robolectric: this starts each test with no account. */
public final class Fresh {
    public static void accounts(Context context) {
        set(AccountManager.getInstance(), "currentAccount", null);
        set(null, AccountDBManager.class, "instance", null);
        UserInfoCache.getInstance().clear(context);
    }

    /**
     * Uses the target's runtime class, so the target must not be null.
     */
    private static void set(Object target, String name, Object value) {
        set(target, target.getClass(), name, value);
    }

    private static void set(Object target, Class<?> type, String name, Object value) {
        try {
            // Looks only at fields declared on that class, not inherited ones; a missing field
            // becomes IllegalStateException.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

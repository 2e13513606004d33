package com.ralvolin.printer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralvolin.printer.db.DocumentsTable;
import com.ralvolin.printer.db.HtmlCollectTable;
import com.ralvolin.printer.db.RecentlyTable;
import com.ralvolin.printer.utils.DbUtils;
import com.ralvolin.printer.utils.FileManager;
import com.ralvolin.printer.utils.SettingSPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.DbManager;
import org.xutils.x;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the print spooler shadow, and a clean app per test. Robolectric makes a new
 * Application per test in one class loader, while xUtils and FileManager keep their first one, and
 * documents.db stays open: each test points them at its own app and starts with empty tables. The
 * backend setting points at a closed local port unless a test starts the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrintSpooler.class)
public abstract class AppTestCase {

    @Before
    public void resetApp() throws Exception {
        setStatic(Class.forName("org.xutils.x$Ext"), "app", RuntimeEnvironment.getApplication());
        setStatic(FileManager.class, "mInstance", null);
        ShadowPrintSpooler.reset();
        DbManager db = x.getDb(DbUtils.daoConfig);
        db.delete(DocumentsTable.class);
        db.delete(RecentlyTable.class);
        db.delete(HtmlCollectTable.class);
        SettingSPUtils.getInstance().setServerUrl("http://127.0.0.1:9");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a turn, until the condition holds (background tasks
     * and delayed posts land there).
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the activity a test or a click asked for, as Android would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, checked for its class. */
    public static Intent nextStarted(Activity activity, Class<? extends Activity> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}

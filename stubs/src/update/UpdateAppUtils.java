// Stand-in for the UpdateAppUtils library: keeps the application context it is given.
package update;

import android.content.Context;

public final class UpdateAppUtils {

    private static Context sContext;

    private UpdateAppUtils() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }
}

// Stand-in for the ZeusPlugin framework's ZeusHelper (no registry package): with no plugin
// loaded, a component keeps its own context, services and theme.
package zeus.plugin;

import android.content.Context;
import android.content.res.Resources;

public class ZeusHelper {

    /** The runtime would hook the component's context here; without plugins there is nothing to hook. */
    public static void attachBaseContext(Context newBase, Object component) {
    }

    public Object getSystemService(Context context, Object superService, String name) {
        return superService;
    }

    public Resources.Theme getTheme(Resources.Theme theme) {
        return theme;
    }
}

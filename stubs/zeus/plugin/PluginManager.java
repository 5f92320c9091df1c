// Stand-in for the ZeusPlugin framework's PluginManager (no registry package): no plugin APK is
// ever loaded, so there are no plugin resources and callers use the host's.
package zeus.plugin;

import android.content.res.Resources;

public class PluginManager {
    /** Resources of the loaded plugins: none, so null. */
    public static Resources getResources() {
        return null;
    }
}

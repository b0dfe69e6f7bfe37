// Stand-in for Capacitor's Android API (com.getcapacitor.Plugin): the host app hands the plugin
// its Context; permissions are checked with that Context and no request dialog is shown.
package com.getcapacitor;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

public class Plugin {

    private Context context;

    /**
     * Capacitor's Plugin has no setContext; it takes its Context from the bridge.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public PermissionState getPermissionState(String alias) {
        for (Permission permission : getClass().getAnnotation(CapacitorPlugin.class).permissions()) {
            if (!permission.alias().equals(alias))
                continue;

            for (String string : permission.strings())
                if (context.checkSelfPermission(string) != PackageManager.PERMISSION_GRANTED)
                    return PermissionState.DENIED;

            return PermissionState.GRANTED;
        }

        return null;
    }

    // No dialog here: the callback runs at once and sees the permissions that the app has
    protected void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        try {
            Method callback = getClass().getDeclaredMethod(callbackName, PluginCall.class);

            callback.setAccessible(true);

            callback.invoke(this, call);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException(exception);
        }
    }
}

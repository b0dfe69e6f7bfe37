/*
 * Runs the FileExplorer plugin outside a device and answers calls read from standard input. main
 * sets a system property and then starts JUnit on this class, so that the one test runs under
 * Robolectric with an Android application. The test reads the plugin's name and the permissions of
 * its "storage" alias from its CapacitorPlugin annotation, and it grants those permissions only
 * when main was given "grant". Each input line is a JSON message with pluginId, methodName and
 * options. The test finds the matching @PluginMethod by reflection, invokes it with a PluginCall
 * built from the options, and prints exactly one output line for that message: the result, or
 * "error: " and a message.
 */
package com.mitaria.win7simu.plugins;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

// The host app's part, on Robolectric: passes FileExplorer the web side's calls, one a line on standard input
@RunWith(RobolectricTestRunner.class)
public class FileExplorerExample {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The property is "true" only when the first argument is exactly "grant", so no arguments
        // gives "false", and so does "Grant". The test reads it back with Boolean.getBoolean
        // because the test cannot see args.
        System.setProperty("fileExplorer.grant", String.valueOf(args.length > 0 && args[0].equals("grant")));

        // The loop lives in a test method rather than in main so that RobolectricTestRunner sets
        // up RuntimeEnvironment before the plugin touches its Context.
        Result result = JUnitCore.runClasses(FileExplorerExample.class);

        // Traces go to standard error so that standard output carries only one answer per input
        // line.
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());

        // Robolectric's threads outlive the run
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        FileExplorer plugin = new FileExplorer();

        plugin.setContext(RuntimeEnvironment.getApplication());

        // The annotation supplies both the name that pluginId must match and the permission
        // aliases.
        CapacitorPlugin registration = FileExplorer.class.getAnnotation(CapacitorPlugin.class);

        // As the device's user answering Allow
        if (Boolean.getBoolean("fileExplorer.grant"))
            for (Permission permission : registration.permissions())
                if (permission.alias().equals("storage"))
                    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.strings());

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

        // Reading stops at end of input, and every line, valid or not, gets exactly one printed
        // line.
        for (String line; (line = input.readLine()) != null; ) {
            try {
                JSONObject message = new JSONObject(line);
                JSONObject options = message.optJSONObject("options");
                // When options is absent or is not an object, the call gets empty options, so the
                // plugin's getString and getBoolean return null for every name.
                PluginCall call = new PluginCall(new JSObject(options == null ? "{}" : options.toString()));

                if (!registration.name().equals(message.optString("pluginId")))
                    throw new Exception("No plugin " + message.optString("pluginId"));

                Method method = null;

                // getMethods returns only public methods, inherited ones included. Only those
                // marked PluginMethod count, and if two share the name, the last one found is
                // used.
                for (Method candidate : FileExplorer.class.getMethods())
                    if (candidate.getName().equals(message.optString("methodName")) && candidate.isAnnotationPresent(PluginMethod.class))
                        method = candidate;

                if (method == null)
                    throw new Exception("No method " + message.optString("methodName"));

                method.invoke(plugin, call);

                // A method that neither resolves nor rejects leaves both fields null and prints
                // "error: null".
                System.out.println(call.getResult() != null ? call.getResult() : "error: " + call.getError());
            } catch (InvocationTargetException exception) {
                // The plugin's own exception comes wrapped. The wrapper built from a cause carries
                // no message of its own, so the cause's message is printed.
                System.out.println("error: " + exception.getCause().getMessage());
            } catch (Exception exception) {
                // Bad JSON, an unknown plugin or method, and reflective access failures end here,
                // and the loop goes on with the next line.
                System.out.println("error: " + exception.getMessage());
            }
        }
    }
}

/*
 * Checks each FileExplorer method by calling it directly with a PluginCall, then reading the
 * answer the call kept, either getResult or getError. run builds the call from name/value pairs
 * and passes it to a method reference, so no reflection or bridge is involved. File tests work
 * inside a TemporaryFolder that JUnit creates fresh for each test, with paths built by path().
 * Tests for storage and init use the application's external files directory instead. Permissions
 * start ungranted, and a test grants them through Robolectric's shadow of the same application
 * that setUp hands the plugin.
 */
package com.mitaria.win7simu.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test method, so every test gets its own plugin.
     */
    private final FileExplorer plugin = new FileExplorer();

    @Before
    public void setUp() {
        // This must come before any call, because the stub's getPermissionState asks this Context
        // for permissions.
        plugin.setContext(RuntimeEnvironment.getApplication());
    }

    // Calls a method of the plugin with these options, as the host does, and gives back the answered call
    private static PluginCall run(Consumer<PluginCall> method, Object... namesAndValues) {
        // Arguments alternate name, value. For example ("path", "/t/a") gives {"path":"/t/a"}, and
        // an odd count throws on the missing value.
        JSObject options = new JSObject();
        for (int i = 0; i < namesAndValues.length; i += 2)
            options.put((String) namesAndValues[i], namesAndValues[i + 1]);
        PluginCall call = new PluginCall(options);
        method.accept(call);
        return call;
    }

    private String path(String name) {
        // This gives an absolute path under the temporary folder, whether or not the file exists.
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void createFolderMakesItAndRejectsOneThatExists() {
        PluginCall call = run(plugin::createFolder, "path", path("docs"));
        assertEquals("docs", call.getResult().optString("name"));
        assertTrue(new File(path("docs")).isDirectory());

        // Calling again on the same path shows that an existing folder is rejected, with the full
        // path in the message.
        call = run(plugin::createFolder, "path", path("docs"));
        assertEquals("Cannot create folder at " + path("docs"), call.getError());
    }

    @Test
    public void deleteFileRemovesItAndRejectsAMissingOne() throws Exception {
        File file = folder.newFile("a.txt");
        PluginCall call = run(plugin::deleteFile, "path", file.getPath());
        // "{}" shows that the plugin called resolve with no data.
        assertEquals("{}", call.getResult().toString());
        assertFalse(file.exists());

        call = run(plugin::deleteFile, "path", file.getPath());
        assertEquals("Cannot delete file at " + file.getPath(), call.getError());
    }

    @Test
    public void getStorageAnswersByCheckPermissionAndPermission() {
        // With no checkPermission option, getStorage resolves empty even though nothing is
        // granted.
        PluginCall call = run(plugin::getStorage);
        assertEquals("{}", call.getResult().toString());

        call = run(plugin::getStorage, "checkPermission", true);
        assertEquals("Cannot access storage without permission", call.getError());

        // The grant goes to the application the plugin holds, so the next call sees it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        call = run(plugin::getStorage, "checkPermission", true);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), call.getResult().optString("path"));
        // Only total is checked by value; free only has to be present.
        assertTrue(call.getResult().optLong("total") > 0 && call.getResult().has("free"));
    }

    @Test
    public void getStoragesListsTheAppsStorages() {
        PluginCall call = run(plugin::getStorages);
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath(),
                call.getResult().optJSONArray("data").optJSONObject(0).optString("path"));
    }

    @Test
    public void initMakesBinAndAComputerFolderUnlessOneExists() {
        // init builds under this directory, as the assertions below show.
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        run(plugin::init);
        assertTrue(new File(root, "bin").isDirectory());
        assertTrue(new File(root, "computer/Program Files").isDirectory());
        for (String name : new String[] {"Desktop", "Documents", "Downloads", "Music", "Pictures", "Videos"})
            assertTrue(name, new File(root, "computer/User/" + name).isDirectory());

        // File.delete removes only an empty directory, so this relies on init leaving Program
        // Files empty. The computer folder stays, so the second init must not create Program Files
        // again.
        new File(root, "computer/Program Files").delete();
        run(plugin::init);
        assertFalse(new File(root, "computer/Program Files").exists());
    }

    @Test
    public void readFileTakesAPathOrFileUriAndRejectsAMissingFile() throws Exception {
        File file = folder.newFile("a.txt");
        Files.writeString(file.toPath(), "one\ntwo");
        PluginCall call = run(plugin::readFile, "path", file.getPath());
        // Every line, the last included, comes back ending in the platform separator. So
        // "one\ntwo" reads as "one" + sep + "two" + sep.
        String lines = "one" + System.lineSeparator() + "two" + System.lineSeparator();
        assertEquals(lines, call.getResult().optString("data"));

        // The same file named by a file URI must give the same text.
        call = run(plugin::readFile, "path", "file://" + file.getPath());
        assertEquals(lines, call.getResult().optString("data"));

        call = run(plugin::readFile, "path", path("none.txt"));
        // Only the file name is checked here, not the exact wording of the error.
        assertTrue(call.getError().contains("none.txt"));
    }

    @Test
    public void readFilesListsAFolderAndNothingForAFile() throws Exception {
        folder.newFile("a.txt");
        folder.newFolder("sub");
        PluginCall call = run(plugin::readFiles, "path", folder.getRoot().getPath());
        JSONArray data = call.getResult().optJSONArray("data");
        assertEquals(2, data.length());
        for (int i = 0; i < data.length(); i++)
            assertEquals(data.optJSONObject(i).optString("name").equals("a.txt"), data.optJSONObject(i).optBoolean("isFile"));

        // A path to a file lists nothing rather than being rejected.
        call = run(plugin::readFiles, "path", path("a.txt"));
        assertEquals(0, call.getResult().optJSONArray("data").length());
    }

    @Test
    public void renameFileMovesItRejectsWhatCannotMoveAndMissingPaths() throws Exception {
        File file = folder.newFile("a.txt");
        PluginCall call = run(plugin::renameFile, "oldPath", file.getPath(), "newPath", path("b.txt"));
        assertEquals("{}", call.getResult().toString());
        assertTrue(new File(path("b.txt")).exists());

        // After the first rename, a.txt no longer exists, so moving it again fails.
        call = run(plugin::renameFile, "oldPath", file.getPath(), "newPath", path("c.txt"));
        assertEquals("Cannot rename file", call.getError());

        assertEquals("Missing one or more parameters (oldPath, newPath)", run(plugin::renameFile, "oldPath", path("b.txt")).getError());
    }

    @Test
    public void writeFileDecodesImageAndAudioInAnyCaseWritesOtherTypesAsTextAndReplaces() throws Exception {
        File file = folder.newFile("a.txt");
        // The old content is longer than the new data, so a write that did not truncate would
        // leave its tail behind.
        Files.writeString(file.toPath(), "old and longer");
        // With type "txt", fileData is written as the same text, not decoded.
        PluginCall call = run(plugin::writeFile, "path", file.getPath(), "fileName", "a.txt", "fileType", "txt", "fileData", "aGk=");
        assertEquals("{}", call.getResult().toString());
        assertEquals("aGk=", Files.readString(file.toPath()));

        // One uppercase type and one lowercase type show that the match ignores case. Both write
        // the decoded bytes that the assertion reads back.
        for (String type : new String[] {"PNG", "mp3"}) {
            run(plugin::writeFile, "path", file.getPath(), "fileName", "a.txt", "fileType", type, "fileData", "aGk=");
            assertEquals(type, "hi", Files.readString(file.toPath()));
        }
    }

    @Test
    public void writeFileRejectsAMissingParameter() {
        // fileData is omitted, yet the message names all three parameters.
        assertEquals("Missing one or more parameters (fileName, fileData, fileType)",
                run(plugin::writeFile, "path", path("a"), "fileName", "a", "fileType", "txt").getError());
    }
}

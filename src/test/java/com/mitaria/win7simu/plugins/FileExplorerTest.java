package com.mitaria.win7simu.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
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

    private FileExplorer plugin;

    @Before
    public void setUp() {
        plugin = new FileExplorer();

        plugin.setContext(RuntimeEnvironment.getApplication());
    }

    private static PluginCall call(Object... namesAndValues) {
        JSObject options = new JSObject();

        for (int i = 0; i < namesAndValues.length; i += 2)
            options.put((String) namesAndValues[i], namesAndValues[i + 1]);

        return new PluginCall(options);
    }

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void createFolderMakesItAndRejectsOneThatExists() {
        PluginCall call = call("path", path("docs"));

        plugin.createFolder(call);

        assertEquals("docs", call.getResult().optString("name"));
        assertTrue(new File(path("docs")).isDirectory());

        PluginCall again = call("path", path("docs"));

        plugin.createFolder(again);

        assertEquals("Cannot create folder at " + path("docs"), again.getError());
    }

    @Test
    public void deleteFileRemovesItAndRejectsAMissingOne() throws Exception {
        File file = folder.newFile("a.txt");

        PluginCall call = call("path", file.getPath());

        plugin.deleteFile(call);

        assertEquals("{}", call.getResult().toString());
        assertFalse(file.exists());

        PluginCall missing = call("path", file.getPath());

        plugin.deleteFile(missing);

        assertEquals("Cannot delete file at " + file.getPath(), missing.getError());
    }

    @Test
    public void getStorageAnswersByCheckPermissionAndPermission() {
        PluginCall unchecked = call();

        plugin.getStorage(unchecked);

        assertEquals(0, unchecked.getResult().length());

        PluginCall denied = call("checkPermission", true);

        plugin.getStorage(denied);

        assertEquals("Cannot access storage without permission", denied.getError());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        PluginCall granted = call("checkPermission", true);

        plugin.getStorage(granted);

        assertEquals(Environment.getExternalStorageDirectory().getPath(), granted.getResult().optString("path"));
        assertTrue(granted.getResult().optLong("total") > 0);
        assertTrue(granted.getResult().has("free"));
    }

    @Test
    public void getStoragesListsTheAppsStorages() {
        PluginCall call = call();

        plugin.getStorages(call);

        JSONObject storage = call.getResult().optJSONArray("data").optJSONObject(0);

        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath(), storage.optString("path"));
        assertTrue(storage.optLong("total") > 0);
    }

    @Test
    public void initMakesBinAndAComputerFolderUnlessOneExists() {
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);

        plugin.init(call());

        assertTrue(new File(root, "bin").isDirectory());
        assertTrue(new File(root, "computer/Program Files").isDirectory());

        for (String name : new String[] {"Desktop", "Documents", "Downloads", "Music", "Pictures", "Videos"})
            assertTrue(name, new File(root, "computer/User/" + name).isDirectory());

        new File(root, "computer/Program Files").delete();

        plugin.init(call());

        assertFalse(new File(root, "computer/Program Files").exists());
    }

    @Test
    public void readFileTakesAPathOrFileUriAndRejectsAMissingFile() throws Exception {
        File file = folder.newFile("a.txt");

        Files.writeString(file.toPath(), "one\ntwo");

        PluginCall call = call("path", file.getPath());

        plugin.readFile(call);

        assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator(), call.getResult().optString("data"));

        PluginCall uri = call("path", "file://" + file.getPath());

        plugin.readFile(uri);

        assertEquals(call.getResult().toString(), uri.getResult().toString());

        PluginCall missing = call("path", path("none.txt"));

        plugin.readFile(missing);

        assertTrue(missing.getError().contains("none.txt"));
    }

    @Test
    public void readFilesListsAFolderAndNothingForAFile() throws Exception {
        folder.newFile("a.txt");
        folder.newFolder("sub");

        PluginCall call = call("path", folder.getRoot().getPath());

        plugin.readFiles(call);

        JSONArray data = call.getResult().optJSONArray("data");

        assertEquals(2, data.length());

        for (int i = 0; i < data.length(); i++)
            assertEquals(data.optJSONObject(i).optString("name").equals("a.txt"), data.optJSONObject(i).optBoolean("isFile"));

        PluginCall file = call("path", path("a.txt"));

        plugin.readFiles(file);

        assertEquals(0, file.getResult().optJSONArray("data").length());
    }

    @Test
    public void renameFileMovesItRejectsWhatCannotMoveAndThrowsOnMissingPaths() throws Exception {
        File file = folder.newFile("a.txt");

        PluginCall call = call("oldPath", file.getPath(), "newPath", path("b.txt"));

        plugin.renameFile(call);

        assertNull(call.getError());
        assertTrue(new File(path("b.txt")).exists());

        PluginCall missing = call("oldPath", file.getPath(), "newPath", path("c.txt"));

        plugin.renameFile(missing);

        assertEquals("Cannot rename file", missing.getError());

        assertThrows(Error.class, () -> plugin.renameFile(call("oldPath", path("b.txt"))));
        assertThrows(Error.class, () -> plugin.renameFile(call("newPath", path("b.txt"))));
    }

    @Test
    public void writeFileDecodesImageAndAudioInAnyCaseWritesOtherTypesAsTextAndReplaces() throws Exception {
        File file = folder.newFile("a.txt");

        Files.writeString(file.toPath(), "old and longer");

        PluginCall call = call("path", file.getPath(), "fileName", "a.txt", "fileType", "txt", "fileData", "aGk=");

        plugin.writeFile(call);

        assertEquals("{}", call.getResult().toString());
        assertEquals("aGk=", Files.readString(file.toPath()));

        for (String type : new String[] {"PNG", "mp3"}) {
            plugin.writeFile(call("path", file.getPath(), "fileName", "a.txt", "fileType", type, "fileData", "aGk="));

            assertEquals(type, "hi", Files.readString(file.toPath()));
        }
    }

    @Test
    public void writeFileThrowsOnAMissingParameter() {
        assertThrows(Error.class, () -> plugin.writeFile(call("path", path("a"), "fileType", "txt", "fileData", "x")));
        assertThrows(Error.class, () -> plugin.writeFile(call("path", path("a"), "fileName", "a", "fileData", "x")));
        assertThrows(Error.class, () -> plugin.writeFile(call("path", path("a"), "fileName", "a", "fileType", "txt")));
    }
}

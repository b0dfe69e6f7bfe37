/*
 * Exposes storage operations to the web layer as a Capacitor plugin: listing, reading, writing,
 * renaming and deleting files, creating folders and reporting storage space. Each public method
 * takes one PluginCall, reads its parameters, works directly on java.io.File and settles the call
 * exactly once with resolve or reject. Most methods turn the "path" parameter into a File through
 * getFile, so URI-style and plain paths are handled alike. The only shared state is the two
 * extension lists used by writeFile and the "storage" permission alias. That alias ties getStorage
 * to getStorageCallback through Capacitor's permission request flow.
 */
package com.mitaria.win7simu.plugins;

import android.Manifest;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

@CapacitorPlugin(
        name = "FileExplorer",
        permissions = {
                @Permission(
                        alias = "storage",
                        strings = {
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }
                )
        }
)
public class FileExplorer extends Plugin {

    // Lower-case extensions without a leading dot; writeFile compares the lower-cased fileType
    // against these to decide whether the payload is base64.
    private final List<String> imageExtensions = Arrays.asList("webp", "apng", "png", "jpg", "jpeg", "jfif", "svg", "gif", "ico");
    private final List<String> audioExtensions = Arrays.asList("webm", "mp3", "ogg", "wav", "wma", "aac", "m4a", "flac", "mid");

    private File getFile(PluginCall call) {
        String filePath = call.getString("path");

        return new File(Uri.parse(filePath).getPath());
    }

    // Returns true once it has already rejected the call, so every caller must return immediately
    // rather than resolve or reject a second time.
    private boolean rejectIfPathMissing(PluginCall call) {
        if (call.getString("path") != null)
            return false;

        call.reject("Missing parameter (path)");

        return true;
    }

    // Reports only the current grant state; the permission is requested in getStorage.
    private Boolean hasStoragePermission() {
        return getPermissionState(
                "storage"
        ) == PermissionState.GRANTED;
    }

    // A missing or non-boolean "checkPermission" counts as false, so callers must send true
    // explicitly to get storage details.
    private Boolean isCheckPermissionSet(PluginCall call) {
        return Boolean.TRUE.equals(
                call.getBoolean(
                        "checkPermission"
                )
        );
    }

    @PluginMethod
    public void createFolder(PluginCall call) {
        try {
            File file = getFile(call);

            // mkdir creates a single level only, so this fails when the folder already exists or
            // its parent is missing, and the failure is reported through the else branch.
            boolean success = file.mkdir();

            if (success) {
                JSObject response = new JSObject();

                response.put(
                        "name",
                        file.getName()
                );

                response.put(
                        "path",
                        file.getAbsolutePath()
                );

                response.put(
                        "size",
                        file.length()
                );

                response.put(
                        "lastModified",
                        file.lastModified()
                );

                call.resolve(response);
            } else
                call.reject(
                        String.format(
                                "Cannot create folder at %s",
                                file.getPath()
                        )
                );
        } catch (Exception exception) {
            // getFile can throw on unusable input, and this turns such exceptions into a rejection
            // instead of leaving the call unsettled.
            call.reject(
                    exception.getMessage()
            );
        }
    }

    @PluginMethod
    public void deleteFile(PluginCall call) {
        if (rejectIfPathMissing(call))
            return;

        File file = getFile(call);

        // File.delete removes an empty directory as well as a file; a non-empty directory makes it
        // return false.
        boolean success = file.delete();

        if (success)
            call.resolve();
        else
            call.reject(
                    String.format(
                            "Cannot delete file at %s",
                            file.getPath()
                    )
            );
    }

    // Capacitor invokes this by the method name passed in getStorage, so renaming it breaks the
    // permission flow; getStorage also calls it directly when no request is needed.
    @PermissionCallback
    private void getStorageCallback(PluginCall call) {
        // Without checkPermission the call resolves with no data at all, not with storage details.
        if (!isCheckPermissionSet(call))
            call.resolve();
        else {
            // Checked again because after a permission request the user may have denied access.
            if (hasStoragePermission()) {
                String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

                File file = new File(externalStoragePath);

                JSObject response = new JSObject();

                response.put(
                        "path",
                        externalStoragePath
                );

                response.put(
                        "total",
                        file.getTotalSpace()
                );

                response.put(
                        "free",
                        file.getFreeSpace()
                );

                call.resolve(response);
            } else
                call.reject(
                        "Cannot access storage without permission"
                );
        }
    }

    // With checkPermission true and the permission missing, the system dialog is shown and the
    // result arrives in getStorageCallback; every other combination goes straight to the callback.
    @PluginMethod
    public void getStorage(PluginCall call) {
        // Only ask for the permission when the caller wants it checked and it is not granted yet
        if (!isCheckPermissionSet(call) || hasStoragePermission())
            getStorageCallback(call);
        else
            requestPermissionForAlias(
                    "storage",
                    call,
                    "getStorageCallback"
            );
    }

    @PluginMethod
    public void getStorages(PluginCall call) {
        // Returns one app-specific directory per external volume, such as internal shared storage
        // and an SD card.
        File[] storageDirectories = getContext().getExternalFilesDirs(
                null
        );

        JSONArray data = new JSArray();

        for (File storageDirectory : storageDirectories) {
            // Entries are null for volumes that are not currently mounted, and these are left out
            // of the result rather than reported.
            if (storageDirectory == null)
                continue;

            JSObject storageInfo = new JSObject();

            storageInfo.put(
                    "path",
                    storageDirectory.getPath()
            );

            storageInfo.put(
                    "total",
                    storageDirectory.getTotalSpace()
            );

            storageInfo.put(
                    "free",
                    storageDirectory.getFreeSpace()
            );

            data.put(storageInfo);
        }

        call.resolve(
                new JSObject().put(
                        "data",
                        data
                )
        );
    }

    // Builds the simulated disk layout under the app's external files directory: a "bin" folder
    // and a "computer" tree with "Program Files" and "User" subfolders.
    @PluginMethod
    public void init(PluginCall call) {
        String externalFilesPath = getContext().getExternalFilesDir(
                null
        ).getPath();

        File computerDirectory = new File(
                externalFilesPath,
                "computer"
        );

        File binDirectory = new File(
                externalFilesPath,
                "bin"
        );

        File programFiles = new File(
                computerDirectory.getPath(),
                "Program Files"
        );

        File userDirectory = new File(
                computerDirectory.getPath(),
                "User"
        );

        // mkdir return values are ignored here, so init resolves even if a folder could not be
        // created.
        if (!binDirectory.exists())
            binDirectory.mkdir();

        // The whole tree is created only when "computer" is absent, so user folders deleted later
        // are not restored on the next init.
        if (!computerDirectory.exists()) {
            // Parents must exist before their children because mkdir does not create intermediate
            // directories, which fixes the order of these calls.
            computerDirectory.mkdir();

            programFiles.mkdir();

            userDirectory.mkdir();

            String userPath = userDirectory.getPath();

            new File(
                    userPath,
                    "Desktop"
            ).mkdir();

            new File(
                    userPath,
                    "Documents"
            ).mkdir();

            new File(
                    userPath,
                    "Downloads"
            ).mkdir();

            new File(
                    userPath,
                    "Music"
            ).mkdir();

            new File(
                    userPath,
                    "Pictures"
            ).mkdir();

            new File(
                    userPath,
                    "Videos"
            ).mkdir();
        }

        call.resolve();
    }

    @PluginMethod
    public void readFile(PluginCall call) {
        if (rejectIfPathMissing(call))
            return;

        try {
            File file = getFile(call);

            BufferedReader reader = new BufferedReader(
                    new FileReader(file)
            );

            StringBuilder lines = new StringBuilder();

            String line;

            // readLine strips "\n", "\r" or "\r\n" and a separator is appended after every line,
            // so "a\r\nb" comes back as "a" + sep + "b" + sep, with a trailing separator even if
            // the file had none.
            while ((line = reader.readLine()) != null) {
                lines.append(line);

                lines.append(
                        System.lineSeparator()
                );
            }

            // Reached only on success; an IOException thrown while reading skips this close.
            reader.close();

            call.resolve(
                    new JSObject().put(
                            "data",
                            lines.toString()
                    )
            );
        } catch (IOException exception) {
            call.reject(
                    exception.getMessage()
            );
        }
    }

    @PluginMethod
    public void readFiles(PluginCall call) {
        if (rejectIfPathMissing(call))
            return;

        File directory = getFile(call);

        // listFiles returns null when the path is not a readable directory, and that case resolves
        // with an empty data array rather than rejecting.
        File[] files = directory.listFiles();

        JSONArray data = new JSArray();

        if (files != null) {
            for (File file : files) {
                JSObject fileInfo = new JSObject();

                fileInfo.put(
                        "name",
                        file.getName()
                );

                fileInfo.put(
                        "path",
                        file.getAbsolutePath()
                );

                // isFile is false for directories, which lets the caller tell folders from files
                // in one listing.
                fileInfo.put(
                        "isFile",
                        file.isFile()
                );

                fileInfo.put(
                        "size",
                        file.length()
                );

                fileInfo.put(
                        "lastModified",
                        file.lastModified()
                );

                data.put(fileInfo);
            }
        }

        call.resolve(
                new JSObject().put(
                        "data",
                        data
                )
        );
    }

    @PluginMethod
    public void renameFile(PluginCall call) {
        String oldPathParam = call.getString("oldPath");
        String newPathParam = call.getString("newPath");

        if (oldPathParam == null || newPathParam == null) {
            call.reject(
                    "Missing one or more parameters (oldPath, newPath)"
            );

            return;
        }

        File oldFile = new File(oldPathParam);
        File newFile = new File(newPathParam);

        // renameTo returns false on failure without giving a reason, for example when the target
        // is on a different volume or the source does not exist.
        boolean success = oldFile.renameTo(newFile);

        if (success)
            call.resolve();
        else
            call.reject("Cannot rename file");
    }

    @PluginMethod
    public void writeFile(PluginCall call) {
        // These three values are only checked for presence; the target location itself comes from
        // the "path" parameter through getFile.
        String fileName = call.getString("fileName");
        String fileType = call.getString("fileType");
        String fileData = call.getString("fileData");

        if (fileName == null || fileType == null || fileData == null) {
            call.reject(
                    "Missing one or more parameters (fileName, fileData, fileType)"
            );

            return;
        }

        try {
            File file = getFile(call);

            // The existing file is deleted first because createNewFile returns false when the file
            // is already there.
            if (file.exists()) {
                boolean success = file.delete();

                if (!success) {
                    call.reject(
                            String.format(
                                    "Cannot delete file %s",
                                    file.getPath()
                            )
                    );

                    return;
                }
            }

            boolean success = file.createNewFile();

            if (!success)
                call.reject(
                        String.format(
                                "Cannot create new file %s",
                                file.getPath()
                        )
                );
            else {
                // try-with-resources closes the stream even if decoding or writing throws; the
                // outer catch then rejects with the exception message.
                try (FileOutputStream fileStream = new FileOutputStream(file)) {
                    byte[] fileDataBytes;

                    // Lower-casing lets "PNG" or "Mp3" match the lists; a type such as "txt" or
                    // "json" is written as plain text.
                    String lowerCaseFileType = fileType.toLowerCase();

                    // Image and audio data arrive base64-encoded, everything else as plain text
                    if (imageExtensions.contains(lowerCaseFileType) || audioExtensions.contains(lowerCaseFileType))
                        fileDataBytes = Base64.decode(
                                fileData,
                                Base64.DEFAULT
                        );
                    else
                        fileDataBytes = fileData.getBytes();

                    fileStream.write(fileDataBytes);

                    fileStream.flush();
                }

                call.resolve();
            }
        } catch (Exception exception) {
            call.reject(
                    exception.getMessage()
            );
        }
    }
}

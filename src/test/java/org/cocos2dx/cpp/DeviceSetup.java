package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the tests set up around the app: Play services, and the values the Remote Config server serves. */
public final class DeviceSetup {

    private DeviceSetup() {
    }

    /** Installs Google Play services, so the app's availability check passes. */
    public static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    /** The Remote Config stand-in's server file serves these properties from now on. */
    public static void serveRemoteConfig(String properties) throws IOException {
        File file = File.createTempFile("remoteconfig", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), properties.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY, file.getPath());
    }
}

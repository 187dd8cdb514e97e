// Stand-in for the device's Google Play services (a device service, not rebuilt here): declares Google
// Sign-In's local fallback module, so play-services-auth runs in its local mode where the host has no
// Play services (sign-out clears the cached account at once instead of waiting for the service).
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.auth.api.fallback;

public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.auth.api.fallback";
    public static final int MODULE_VERSION = 1;
}

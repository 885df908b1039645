// Stand-in for the glasses SDK's shared-memory helper (not rebuilt): it would map the shared
// memory that the camera service hands over. Nothing maps it here, so it gives null and the
// framework drops the frame.
package com.selvovel.glass3.sdk.util;

import android.os.MemoryFile;

import com.selvovel.glass3.sdk.camera.ParcelFileDescriptor;

public class MemoryFiles {

    public static MemoryFile wrap(ParcelFileDescriptor fd, int length, int mode) {
        return null;
    }
}

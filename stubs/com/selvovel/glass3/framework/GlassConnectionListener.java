// Stand-in for the glasses framework's connection listener (not rebuilt): it hears when all of
// the glasses' services are bound, and when the first of them is lost.
package com.selvovel.glass3.framework;

public interface GlassConnectionListener {

    void onConnectionChanged(boolean isConnected);
}

/*
 * Callback that receives a value either as plain text or as a string-keyed map.
 */
package com.valvirex.android.call;

import java.util.Map;

public interface ValueListener {
    void onTextReceived(String text);

    void onMapReceived(Map<String, Object> map);
}

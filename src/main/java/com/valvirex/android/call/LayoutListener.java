/*
 * Callbacks for changes to a set of SDKLayoutInfo entries: one added, the whole list replaced, one
 * removed, or the layout id changed.
 */
package com.valvirex.android.call;

import com.valvirex.shared.SDKLayoutInfo;

import java.util.ArrayList;

public interface LayoutListener {
    void onLayoutAdded(SDKLayoutInfo layout);
    void onLayoutsSet(ArrayList<SDKLayoutInfo> layouts);
    void onLayoutRemoved(SDKLayoutInfo layout);
    void onLayoutIdChanged(String id);
}

/*
 * Contract for callbacks that add an AddMoreDataModel to a selection or remove one from it.
 */
package com.valvirex.android.activity.call.addmore;

import com.valvirex.android.rest.model.AddMoreDataModel;

public interface AddMoreListener {
  public void onAddMore(AddMoreDataModel model);
  public void onRemoveMore(AddMoreDataModel model);
}

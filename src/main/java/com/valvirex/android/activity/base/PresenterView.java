/*
 * Lets a view be handed its presenter object of type T.
 */
package com.valvirex.android.activity.base;

public interface PresenterView<T> {

    void setPresenter(T presenter);

}

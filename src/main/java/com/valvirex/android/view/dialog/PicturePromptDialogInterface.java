package com.valvirex.android.view.dialog;

/**
 * Told by the picture prompt dialogs when they close.
 */
public interface PicturePromptDialogInterface {

    void onDispear();

    void onGoAway();
}

/*
 * newInstance stores the picture path in the fragment arguments and commits the fragment under the
 * tag FLAG. onCreateDialog decodes the file into the preview and wires two buttons: share hands
 * the file to a system chooser and closes the dialog, and close just dismisses it.
 */
package com.valvirex.android.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.jalrovik.util.file.FileUtils;

/**
 * Shows a picture captured in a call, saved at the given path, and offers to share it.
 */
public class NemoCaptureShareDialog extends DialogFragment {

    public static final String FLAG = "dialog_capture_share";

    public static DialogFragment newInstance(FragmentManager manager, String path) {
        NemoCaptureShareDialog fragment = new NemoCaptureShareDialog();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost of it not being restored from that state.
        manager.beginTransaction().add(fragment, FLAG).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String path = getArguments().getString("path");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_capture_share, null);
        ((ImageView) view.findViewById(R.id.capture_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        view.findViewById(R.id.capture_share).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, FileUtils.getFileUri(getActivity(), path));
            // The read grant lets the app picked in the chooser open the URI passed in
            // EXTRA_STREAM.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.capture_share)));
            dismiss();
        });
        view.findViewById(R.id.capture_close).setOnClickListener(v -> dismiss());
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}

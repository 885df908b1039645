/*
 * Shows a cancelable list dialog built from strings of the form name::action, with an optional
 * title row that takes no clicks. The constructor builds and shows the dialog at once. The adapter
 * splits each string, shows the name and tags the row with the parsed action. A row click reads
 * that tag, passes the action to the listener and dismisses the dialog.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PopupUpSelect {
    /**
     * Separates an item's display name from its action; a name that contains it would be split at
     * the wrong place.
     */
    public static final String SPLIT = "::";

    private Context mContext;
    private String[] popUpContents;
    private PopupSelectListener mListener;
    private String mTitle;

    private Dialog dialogWindow;

    public static interface PopupSelectListener {
        void onSelect(int action);
    }

    public PopupUpSelect(Context context, String[] data, PopupSelectListener listener, String title) {
        mContext = context;
        mListener = listener;
        popUpContents = data;
        this.mTitle = title;
        popup();
    }

    /**
     * Builds one entry for the data array, so ("Delete", 3) gives "Delete::3". The action must fit
     * in an int, since getView parses it with Integer.parseInt.
     */
    public static final String createItem(String name, long action) {
        return name + SPLIT + action;
    }

    private void popup() {
        dialogWindow = createDialogWindow();
        dialogWindow.show();
        // Also reports the shown dialog to VdsAgent when its class check passes.
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialogWindow);
        }
    }

    private Dialog createDialogWindow() {
        ListView dialogView = new ListView(mContext);
        if (!TextUtils.isEmpty(mTitle)) {
            // Density is cast to int before the multiply, so a density of 1.5 gives 10 px and 2.75
            // gives 20 px.
            int defaultpadding = 10 * (int) mContext.getResources().getDisplayMetrics().density;
            TextView textView = new TextView(mContext);
            textView.setTextSize(16);
            textView.setText(mTitle);
            textView.setPadding(defaultpadding, defaultpadding * 2, defaultpadding, defaultpadding);
            textView.setTextColor(mContext.getResources().getColor(R.color.nemo_black_40));
            // The header is added as not selectable, so it takes no clicks but shifts item
            // positions by one; clicks are therefore resolved through the row tag rather than the
            // position.
            dialogView.addHeaderView(textView, null, false);
        }
        ArrayAdapter<String> arrayAdapter = dogsAdapter(popUpContents);
        dialogView.setAdapter(arrayAdapter);
        dialogView.setOnItemClickListener(new DogsDropdownOnItemClickListener());

        Dialog dialog = new AlertDialog.Builder(mContext)
                .setView(dialogView)
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private class DogsDropdownOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            VdsAgent.onItemClick(this, parent, v, position, id);
            // Rows without a tag are ignored. Otherwise the tag is parsed back to an int, and the
            // dialog is dismissed only after the listener returns.
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            int tag_action = Integer.parseInt(tag.toString());
            onSelectResult(tag_action);

            dialogWindow.dismiss();
        }
    }

    private ArrayAdapter<String> dogsAdapter(String[] data) {
        final int defaultpadding = 10 * (int) mContext.getResources().getDisplayMetrics().density;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, data) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new TextView is built for every row instead of reusing convertView, and the
                // part after the separator becomes the tag that the click handler reads.
                String item = getItem(position);
                String[] itemi = item.split(SPLIT);
                String title = itemi[0];
                int action = Integer.parseInt(itemi[1]);

                TextView tv = new TextView(getContext());
                tv.setText(title);
                tv.setTag(action);
                tv.setTextSize(16);
                tv.setPadding(defaultpadding, defaultpadding, defaultpadding, defaultpadding);
                tv.setTextColor(mContext.getResources().getColor(R.color.nemo_black_70));

                return tv;
            }
        };

        return adapter;
    }

    private void onSelectResult(int action) {
        if (mListener != null) {
            mListener.onSelect(action);
        }
    }

}

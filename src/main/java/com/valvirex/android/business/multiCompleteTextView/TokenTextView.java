/*
 * Token label whose text colour follows its selection state, white when selected and the main text
 * colour otherwise, unless it is marked as a header.
 */
package com.valvirex.android.business.multiCompleteTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvirex.android.R;

public class TokenTextView extends TextView {

    private boolean header = false;

    public TokenTextView(Context context){
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void setHeader(boolean isHeader){
        header = isHeader;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Header tokens are skipped, so the colour from their layout stays as it is.
        if(!header) {
            this.setTextColor(getResources().getColor(selected ? R.color.valvirex_white : R.color.jalrovik_text_main_color));
        }
    }
}

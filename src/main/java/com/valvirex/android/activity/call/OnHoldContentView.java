/*
 * Relative layout whose content is layout_onhold_content. Each of the three constructors stores
 * the context and inflates that layout into this view, so the view works whether built in code or
 * from XML.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvirex.android.R;

public class OnHoldContentView extends RelativeLayout {

    private Context context;

    public OnHoldContentView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public OnHoldContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public OnHoldContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        // Passing this as the root attaches the inflated children directly to this view.
        View.inflate(context, R.layout.layout_onhold_content, this);
    }

}

/*
 * Toolbar view that reads three XML attributes: a title and whether to show the notification and
 * more icons. It then inflates its layout and applies them. The attributes are read before
 * initView runs, because initView depends on those fields.
 */
package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * Top of the main page.
 */

public class MainPageToolbar extends RelativeLayout {

    private TextView titleView;
    private ImageView notificationView;
    private ImageView moreView;
    private String title;
    private boolean showNotification;
    private boolean showMore;
    private Context context;

    public MainPageToolbar(Context context) {
        // With null attributes, every value takes its default, so the title stays null and both
        // icons show.
        this(context, null);
    }

    public MainPageToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainPageToolbar);
        // Indices 0 to 2 follow the order of attributes in the MainPageToolbar styleable.
        CharSequence s = a.getString(0);
        if (s != null) {
            title = s.toString();
        }
        // Both icons default to visible and are hidden only when the attribute is false.
        showNotification = a.getBoolean(1, true);
        showMore = a.getBoolean(2, true);
        a.recycle();
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    private void initView() {
        // Inflating with this as the root returns this toolbar, so the lookups search its new
        // children.
        View view = inflate(context, R.layout.main_page_toolbar, this);
        titleView = (TextView) view.findViewById(R.id.main_page_title);
        notificationView = (ImageView) view.findViewById(R.id.main_page_notification);
        moreView = (ImageView) view.findViewById(R.id.action_item_more);

        // Without a title attribute, the layout's own text for the title view stays.
        if (title != null) {
            titleView.setText(title);
        }

        if (!showNotification) {
            // GONE also removes the icon's space from the layout.
            notificationView.setVisibility(GONE);
        }

        if (!showMore) {
            moreView.setVisibility(GONE);
        }
    }


}

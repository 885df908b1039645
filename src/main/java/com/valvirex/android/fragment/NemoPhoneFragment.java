/*
 * Shows a two-tab phone page, dial and contacts, each backed by a child fragment placed in
 * general_whole_view through getFragmentManager. A tab click goes through selectTab, which reports
 * a change only when a different tab is picked; the matching panel method then shows its fragment,
 * hides the other, switches the dividers and tells MainActivity whether menu items are visible,
 * which they are only for contacts. Dial starts selected and its fragment is added when the view
 * is created, reusing restored instances; the contact fragment is added on its first visit and
 * afterwards only shown or hidden.
 */
package com.valvirex.android.fragment;

import android.log.L;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.base.BaseFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class NemoPhoneFragment extends BaseFragment implements FragmentPageListener {

    private static final String TAG = "NemoPhoneFragment";
    public static final int ANIM_DURATION_LONG = 300;
    public static final int ANIM_DURATION_SHORT = 150;
    private ImageLoader imageLoader;

    private View dialTab;
    private View contactsTab;
    private View.OnClickListener tabClickListener;
    private View rootView;
    private View dialDivider;
    private View contactsDivider;
    private View selectedTab;
    /**
     * Both child fragments are added under this one tag; showInitFragment tells restored ones
     * apart by type.
     */
    private static final String FRAGMENT_TAG = TAG + "Tag";


    /**
     * Fresh instances, which showInitFragment may replace with restored ones.
     */
    private DialFragment dialFragment = new DialFragment();
    private ContactFragment contactFragment = new ContactFragment();

    @Override
    public void onPageChanged(int currentPage) {
    }


    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        L.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nemo_phone, null);
        initTabs();
        L.i(TAG, "onCreateView");
        return rootView;
    }

    private void initTabs() {
        tabClickListener = new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(final View v) {
                // Passes the click to the GrowingIO agent before handling it.
                VdsAgent.onClick(this, v);
                int id = v.getId();
                if (R.id.ent_dial == id) {
                    // selectTab returns false for the tab already selected, so re-tapping it runs
                    // no transaction.
                    if (selectTab(dialTab)) {
                        showDialPanel();
                    }
                } else if (R.id.ent_contacts == id) {
                    if (selectTab(contactsTab)) {
                        showContactsPanel();
                    }
                }
            }
        };
        dialDivider = rootView.findViewById(R.id.dial_divider);
        contactsDivider = rootView.findViewById(R.id.ent_contacts_divider);
        dialTab = rootView.findViewById(R.id.ent_dial);
        dialTab.setOnClickListener(tabClickListener);
        contactsTab = rootView.findViewById(R.id.ent_contacts);
        contactsTab.setOnClickListener(tabClickListener);
        // Dial is marked selected directly, not through the listener, so showDialPanel's divider
        // and menu changes are not applied here.
        selectTab(dialTab);
        showInitFragment();
    }

    private void showDialPanel() {
        showDialFragment();
        if (dialDivider.getVisibility() != View.VISIBLE) {
            dialDivider.setVisibility(View.VISIBLE);
        }
        contactsDivider.setVisibility(View.GONE);
        // Menu items are hidden for the dial panel and shown for contacts.
        MainActivity.getInstance().setMenuItemsVisible(false);
    }

    private void showContactsPanel() {
        resetState();
        showContactFragment();
        if (contactsDivider.getVisibility() != View.VISIBLE) {
            contactsDivider.setVisibility(View.VISIBLE);
        }
        dialDivider.setVisibility(View.GONE);
        MainActivity.getInstance().setMenuItemsVisible(true);
    }


    /**
     * Re-applies menu visibility for the current tab; does nothing before initTabs has set the
     * tabs.
     */
    public void syncTabSelection() {
        if (selectedTab == null || dialTab == null || contactsTab == null) {
            return;
        }
        if (selectedTab == contactsTab) {
            resetState();
        }
        MainActivity.getInstance().setMenuItemsVisible(selectedTab == contactsTab);
    }

    /**
     * Moves the selected state from the old tab view to the new one and returns true only when the
     * selection changed.
     */
    public boolean selectTab(View tab) {
        if (tab == selectedTab) {
            return false;
        }
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = tab;
        selectedTab.setSelected(true);
        return true;
    }

    private void showInitFragment() {
        L.i(TAG, "showInitFragment");
        // Once dial is added, nothing more is done.
        if (dialFragment.isAdded()) {
            return;
        }
        // Restored dial and contact fragments share FRAGMENT_TAG; take them over instead of adding new ones.
        for (Fragment restored : getFragmentManager().getFragments()) {
            if (restored instanceof DialFragment && FRAGMENT_TAG.equals(restored.getTag())) {
                dialFragment = (DialFragment) restored;
            } else if (restored instanceof ContactFragment && FRAGMENT_TAG.equals(restored.getTag())) {
                contactFragment = (ContactFragment) restored;
            }
        }
        // A restored dial fragment is already in the manager, so adding it again is skipped.
        if (dialFragment.isAdded()) {
            return;
        }
        // commitAllowingStateLoss lets the commit run even after state is saved, at the cost of
        // losing it if the state is then restored.
        getFragmentManager().beginTransaction().add(R.id.general_whole_view, dialFragment, FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private void showDialFragment() {
        getFragmentManager().beginTransaction().show(dialFragment).hide(contactFragment).commitAllowingStateLoss();
    }

    private void showContactFragment() {
        // On the first visit the contact fragment is added and dial hidden in one transaction;
        // later visits only toggle visibility.
        if (contactFragment.isAdded()) {
            getFragmentManager().beginTransaction().show(contactFragment).hide(dialFragment).commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction().add(R.id.general_whole_view, contactFragment, FRAGMENT_TAG).hide(dialFragment).commitAllowingStateLoss();
        }
    }

    private void resetState() {

    }
}

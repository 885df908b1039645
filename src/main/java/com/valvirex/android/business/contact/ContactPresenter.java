/*
 * Loads an enterprise's departments and paged member list from a bound remote service and keeps
 * that data, with online state, in step with a contact screen. queryContactData resets paging and
 * reloads everything, while AddDepartmentsMumberList fetches the next page. Each page lands in
 * scrollsMumberList, is appended to departmentsMumberList and pushed to the view, and then its
 * device ids are sent off in a presence query. Presence results come back as messages to
 * MyselfHandler, which calls updateDevicesState to stamp states onto either the pending page or
 * the visible range. The view callback sits in a static field, so every presenter shares it and
 * the latest constructor call replaces it.
 */
package com.valvirex.android.business.contact;

import app.service.IServiceAIDL;

import android.log.L;
import android.os.Message;
import android.os.RemoteException;
import android.utils.SafeHandler;

import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.preferences.ContactStatePreference;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.shared.Msg;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.net.manager.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class ContactPresenter {
    private static String TAG = ContactPresenter.class.getSimpleName();
    /**
     * Static, so every presenter and the static MyselfHandler share one callback, and the most
     * recent constructor call decides which view is notified.
     */
    private static ContactInterface contactInterface;
    /**
     * Zero-based page index and page size for member paging; the offset sent to the service is
     * page * count, e.g. page 2 with count 50 starts at 100.
     */
    private int page = 0;
    private int count = 50;
    private boolean hasEnterprise;
    private boolean hasGroup;
    /**
     * Set by the owner; MyselfHandler drops every message while this is false.
     */
    private boolean onAttached;
    /**
     * Last visible range reported by the list; refreshListData reuses it when a presence response
     * arrives with no pending page.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private AllDepartments allDepartments;
    private AllDepartments.DepartmentsBean companyBean;
    /**
     * Latest member page fetched and not yet matched with a presence response; non-empty means a
     * response should update this page, and it is cleared once handled.
     */
    private List<DepartmentsMumber> scrollsMumberList;
    /**
     * All pages appended so far and the list handed to the view; addAll copies references, so it
     * shares member objects with scrollsMumberList and state set on a page entry shows here too.
     */
    private volatile List<DepartmentsMumber> departmentsMumberList = new ArrayList<DepartmentsMumber>();
    /**
     * Sub-departments of the company, replaced by the service's list on each query and set to null
     * by clearContacts.
     */
    private volatile List<AllDepartments.DepartmentsBean> contacts = new ArrayList<AllDepartments.DepartmentsBean>();
    private IServiceAIDL service;

    public ContactPresenter(ContactInterface contactInterface) {
        ContactPresenter.contactInterface = contactInterface;
    }

    public void setService(IServiceAIDL service) {
        this.service = service;
    }

    /**
     * Full reload: resets paging, empties the cached lists, takes the first top-level department
     * as the company, then loads its sub-departments and first member page and checks whether any
     * groups exist. A RemoteException skips the remaining remote calls, but hasEnterprise is still
     * computed from whatever was loaded and the view is still refreshed.
     */
    public void queryContactData() {
        page = 0;
        try {
            L.i(TAG, "queryContactData");
            // Without a service nothing is cleared or refreshed, although page has already been
            // reset to 0.
            if (getAIDLService() == null)
                return;

            if (null != contacts) {
                contacts.clear();
            }
            if (null != departmentsMumberList){
                departmentsMumberList.clear();
            }
            if (null != scrollsMumberList) {
                scrollsMumberList.clear();
            }
            allDepartments = getAIDLService().queryDepartmentData(0, 0, false);
            if (allDepartments.getDepartments() != null && !allDepartments.getDepartments().isEmpty()) {
                companyBean = allDepartments.getDepartments().get(0);
            } else {
                companyBean = null;
            }

            if (companyBean != null) {
                // The enterprise name is shown in parentheses and also stored per user id in
                // preferences.
                contactInterface.showEntName("(" + companyBean.getName() + ")");
                ContactStatePreference.getInstance().setEnterpriseName(UrlManager.getUserId(), companyBean.getName());
                contacts = getAIDLService().queryDepartmentData(1, companyBean.getId(), false).getDepartments();
                // First page: page is 0 here, so the offset is 0 and up to count members are
                // requested.
                scrollsMumberList = getAIDLService().getDepartmentsMumberList(companyBean.getId() + "", count, page * count);
            }

            // The same query with the last flag true is used only to learn whether any groups
            // exist.
            AllDepartments groups = getAIDLService().queryDepartmentData(0, 0, true);
            if (groups != null && groups.getGroups() != null && groups.getGroups().size() > 0) {
                setHasGroup(true);
            } else {
                setHasGroup(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // An enterprise counts as present when it has sub-departments or at least one member on
        // the first page; && binds tighter than ||, so each side is checked on its own.
        if (contacts != null && contacts.size() > 0 || scrollsMumberList != null && scrollsMumberList.size() > 0) {
            setHasEnterprise(true);
        } else {
            setHasEnterprise(false);
        }

        // Appends the first page to the shown list and starts its presence query before the view
        // is told to refresh.
        queryContactOnline();
        contactInterface.refreshListView();
    }

    public void reloadData() {
        L.i(TAG, "reload contact data");
        try {
            if (getAIDLService() == null)
                return;

            // Asks the service to refresh all contact data before rebuilding local state from it;
            // a RemoteException from the refresh skips the reload.
            getAIDLService().updateAllContactData();
            queryContactData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the service field directly without the null check the other queries make, and returns
     * null when the remote call fails.
     */
    public List<WrappedDevice> getWrappedDevices() {
        List<WrappedDevice> devices = null;
        try {
            devices = service.getWrappedDevices();
            L.i(TAG, "queryContactOnline:devices:" + devices);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return devices;
    }

    /***
     * Query contact online devices.
     */
    public void queryContactOnline() {
        try {
            // Only a freshly fetched page is appended and queried; with no pending page the
            // current list is just pushed to the view again.
            if (scrollsMumberList != null && scrollsMumberList.size() > 0) {
                departmentsMumberList.addAll(scrollsMumberList);
                if (contactInterface != null)
                    contactInterface.updateListData(departmentsMumberList);

                if (getAIDLService() == null)
                    return;

                // Builds the query string from the page's hardware device ids; the result arrives
                // later as a message handled by MyselfHandler.
                String uri = ContactUtils.getHardDeviceIds(scrollsMumberList);

                L.i(TAG, "queryContactOnline:uri:" + uri);
                if (!StringUtils.isEmpty(uri)) {
                    getAIDLService().queryContactOnline(uri);
                    // Returns with the page still held, so updateDevicesState can match the
                    // response against it.
                    return;
                }

                // There are no device ids to query, so the page is dropped now and later responses
                // update the visible range instead.
                if (scrollsMumberList != null && scrollsMumberList.size() > 0)
                    scrollsMumberList.clear();

            } else {
                if (contactInterface != null)
                    contactInterface.updateListData(departmentsMumberList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the visible range for later responses and queries presence for members from
     * firstVisibleItem up to, but not including, index visibleItemCount - 1; e.g. 0 and 10 cover
     * indices 0 to 8.
     */
    public void queryContactOnline(int firstVisibleItem, int visibleItemCount) {
        try {
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;

            if (getAIDLService() == null)
                return;

            L.i(TAG, "queryContactOnline:firstVisibleItem=" + firstVisibleItem + "   visibleItemCount=" + visibleItemCount);
            // Queries only when visibleItemCount is between 1 and the size of the shown list.
            if (firstVisibleItem >= 0 && visibleItemCount <= departmentsMumberList.size() && visibleItemCount > 0) {
                String uri = ContactUtils.getHardDeviceIds(departmentsMumberList.subList(firstVisibleItem, visibleItemCount - 1));
                if (!StringUtils.isEmpty(uri)) {
                    getAIDLService().queryContactOnline(uri);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the service given to setService, or null before that; callers treat null as a reason
     * to skip their work.
     */
    public IServiceAIDL getAIDLService() {
        return service;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isHasEnterprise() {
        return hasEnterprise;
    }

    public void setHasEnterprise(boolean hasEnterprise) {
        this.hasEnterprise = hasEnterprise;
    }

    public boolean isHasGroup() {
        return hasGroup;
    }

    public void setHasGroup(boolean hasGroup) {
        this.hasGroup = hasGroup;
    }

    public boolean isOnAttached() {
        return onAttached;
    }

    public void setOnAttached(boolean onAttached) {
        this.onAttached = onAttached;
    }

    public List<AllDepartments.DepartmentsBean> getContacts() {
        return contacts;
    }

    public void clearDepartmentsMumberList() {
        if (departmentsMumberList != null)
            departmentsMumberList.clear();
    }

    public void clearContacts() {
        if (contacts != null) {
            contacts.clear();
            // From here getContacts returns null until a later queryContactData finds a company.
            contacts = null;
        }
    }

    /**
     * Loads the next member page: page is incremented before use, so with count 50 the first call
     * moves page from 0 to 1 and asks for offset 50. It relies on companyBean from an earlier
     * queryContactData, then appends the page and queries its presence through queryContactOnline.
     */
    public void AddDepartmentsMumberList() {
        if (getAIDLService() == null)
            return;
        try {
            L.i("AddDepartmentsMumberList：count：" + count + "    page：" + page);
            scrollsMumberList = getAIDLService().getDepartmentsMumberList(companyBean.getId() + "", count, ++page * count);
            queryContactOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public List<DepartmentsMumber> getDepartmentsMumberList() {
        return departmentsMumberList;
    }

    public AllDepartments.DepartmentsBean getCompanyBean() {
        return companyBean;
    }

    /**
     * Applies a presence response by copying each device's state onto members whose number equals
     * the device id, using the pending page when there is one and the stored visible range
     * otherwise. The view then receives the full list, also when obj is of another type; a
     * response with no devices returns before that.
     */
    public void updateDevicesState(Object obj) {
        L.i(TAG, "updateDevicesState:obj=" + obj);
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null)
                return;

            List<ContactOnlineDevice> deviveInfoList = contactOnlineResponse.getPresenceInfoList();
            if (deviveInfoList == null || deviveInfoList.size() == 0)
                return;

            for (ContactOnlineDevice device : deviveInfoList) {
                if (scrollsMumberList != null && scrollsMumberList.size() > 0) {
                    addMoreListData(device);

                } else {
                    refreshListData(device);

                }
            }

            // Clearing the page here makes the next response without a new page fall back to the
            // visible range.
            if (scrollsMumberList != null && scrollsMumberList.size() > 0)
                scrollsMumberList.clear();
        }

        if (contactInterface != null)
            contactInterface.updateListData(departmentsMumberList);

    }

    /**
     * Updates only members in the stored visible range; the guard keeps the subList bounds valid
     * and non-empty, e.g. 2 and 6 cover indices 2 to 4.
     */
    private void refreshListData(ContactOnlineDevice device) {
        if (firstVisibleItem >= 0 && visibleItemCount > 1 && firstVisibleItem < visibleItemCount - 1 && visibleItemCount <= departmentsMumberList.size()) {

            for (DepartmentsMumber mumber : departmentsMumberList.subList(firstVisibleItem, visibleItemCount - 1)) {
                if (device.getId() != null && device.getId().equals(mumber.getNumber())) {
                    mumber.setState(device.getState());
                }
            }
        }
    }

    /**
     * Matches against the pending page; those member objects are also in departmentsMumberList, so
     * the shown list picks up the new state.
     */
    private void addMoreListData(ContactOnlineDevice device) {
        for (DepartmentsMumber mumber : scrollsMumberList) {
            if (device.getId() != null && device.getId().equals(mumber.getNumber())) {
                mumber.setState(device.getState());
            }
        }
    }

    /**
     * Routes presence responses and enterprise events to the presenter it was built for; messages
     * that arrive while that presenter is not attached are dropped.
     */
    public static final class MyselfHandler extends SafeHandler<ContactPresenter> {
        public MyselfHandler(ContactPresenter instance) {
            super(instance);
        }

        @Override
        public void handleMessage(ContactPresenter instance, Message message) {
            if (!instance.onAttached) {
                return;
            }
            switch (message.what) {
                case Msg.Business.BS_QUERY_CONTACTONLINE_RESPONSE:
                    instance.updateDevicesState(message.obj);
                    break;
                // Enterprise removed: the group flag, sub-departments and shown members are
                // dropped before the view is told.
                case Msg.Business.BS_DELETE_ENTERPRIS:
                    instance.setHasGroup(false);
                    instance.clearContacts();
                    instance.clearDepartmentsMumberList();
                    if (contactInterface != null)
                        contactInterface.deleteEnterpris();
                    break;
                // Adding an enterprise and a successful import both notify the view first and then
                // reload everything.
                case Msg.Business.BS_ADD_ENTERPRISE:
                    if (contactInterface != null)
                        contactInterface.addEnterprise();

                    instance.queryContactData();
                    break;
                case Msg.Business.BS_INSTERT_CONTACT_DATA_TODB:
                    if (contactInterface != null)
                        contactInterface.instertcontactDataToDb();

                    instance.queryContactData();
                    break;
                case Msg.Business.BS_INSTERT_CONTACT_DATA_TODB_failed:
                    if (contactInterface != null)
                        contactInterface.instertContactDataTodbFailed();
                    break;
                // A sync response and a reset both trigger a full reload.
                case Msg.Business.BS_ENTERPRISE_CONTACT_RESPONSE:
                case Msg.Business.BS_ENTERPRISE_CONTACT_RESET:
                    instance.queryContactData();
                    L.i(TAG, "on sync enterprise contact response, update data");
                    break;
            }
        }
    }
}

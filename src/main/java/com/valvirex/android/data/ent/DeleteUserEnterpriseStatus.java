package com.valvirex.android.data.ent;

import com.valvirex.android.rest.model.NoPersistentNotificationContent;

/**
 * Push of subtype 37: the user left the enterprise; the request content holds the enterprise id.
 */
public class DeleteUserEnterpriseStatus extends NoPersistentNotificationContent {
}

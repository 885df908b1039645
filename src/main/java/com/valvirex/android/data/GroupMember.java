package com.valvirex.android.data;

/**
 * A member of an enterprise contact group, as read from the downloaded contact files: the
 * member's fields as in a department, with the id of its group.
 */
public class GroupMember extends DepartmentsMumber {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }
}

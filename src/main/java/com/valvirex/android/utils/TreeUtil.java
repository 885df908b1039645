/*
 * Builds and searches department and contact lists held in memory. findDepartChildren attaches a
 * department's direct children to it and recurses into each child, marking whether that child has
 * children of its own. The other two methods are linear searches by id.
 */
package com.valvirex.android.utils;

import com.valvirex.android.db.po.ContactNumber;
import com.valvirex.android.db.po.Department;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class TreeUtil {

    /**
     * Returns the entries whose pid equals node's id, after adding them to node's child list. Each
     * child's subtree is then filled the same way, searching only the departments not taken at
     * this level. With A (id 1), B (pid 1) and C (pid 2), a call on A adds B to A. The recursion
     * on B adds C to B and marks B as having children, and C is marked as having none.
     */
    public static List<Department> findDepartChildren(Department node, List<Department> departs) {
        List<Department> children = new ArrayList<Department>();
        for (Department depart : departs) {
            if (depart.getPid() == node.getId()) {
                node.getChildList().add(depart);
                children.add(depart);
            }
        }
        // subtract builds a new collection of departs minus this level's children; departs itself
        // is left unchanged.
        List<Department> chrildren = (List<Department>) CollectionUtils.subtract(departs, children);
        for (Department depart : children) {
            List<Department> chridren2 = findDepartChildren(depart, chrildren);
            if (chridren2 != null && chridren2.size() >= 1) {
                depart.setHasChrilden(true);
            } else {
                depart.setHasChrilden(false);
            }
        }
        return children;
    }

    /**
     * Returns the first department whose id equals orgId, or null when none matches or the list is
     * empty.
     */
    public static Department findDepartment(int orgId, List<Department> departs) {
        for (Department depart : departs) {
            if (orgId == depart.getId()) {
                return depart;
            }
        }
        return null;
    }

    public static ContactNumber findContactMember(String memberId, List<ContactNumber> members) {
        for (ContactNumber member : members) {
            // equals is called on memberId, so it must not be null; a member whose id is null just
            // fails to match.
            if (memberId.equals(member.getMemberId())) {
                return member;
            }
        }
        return null;
    }
}

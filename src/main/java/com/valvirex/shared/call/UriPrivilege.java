package com.valvirex.shared.call;

/**
 * Privileges of a call uri, as bit flags.
 */
public class UriPrivilege {

    /**
     * The flags combined into one mask, e.g. 4, 8 and 2 give 14.
     */
    public static int getPrivilege(int... privileges) {
        int mask = 0;
        for (int privilege : privileges) {
            mask |= privilege;
        }
        return mask;
    }
}

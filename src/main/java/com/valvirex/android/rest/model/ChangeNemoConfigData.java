package com.valvirex.android.rest.model;

/**
 * A device's changed configuration, as name and value pairs.
 */
public class ChangeNemoConfigData {

    public static class KVConfig {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}

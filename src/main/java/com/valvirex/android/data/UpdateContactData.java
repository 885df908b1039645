/*
 * Nests the change types of an incremental contact update: DataBean groups IncMemberBean,
 * IncGroupBean and IncDepartmentBean, and each of these nests its record type. None of the outer
 * classes declares a field, so only the three innermost classes carry data, each read-only, with
 * getters and no setters.
 */
package com.valvirex.android.data;

/**
 * An incremental contact update: changed members, added groups and added departments.
 */
public class UpdateContactData {

    public static class DataBean {

        public static class IncMemberBean {

            public static class ChangeResultBean {
                /**
                 * A changed member's id is a long here, while DepartmentsMumber keeps its id as a
                 * String, so matching a change to a stored member needs a conversion, for example
                 * 1024L to "1024".
                 */
                private long id;
                private String name;
                private String namePinyin;
                private String phone;
                private String email;
                private String avatar;
                private String number;
                private String callUri;
                private int type;
                /**
                 * type and clientType match DepartmentsMumber's fields of the same names and read
                 * as 0 when absent.
                 */
                private int clientType;

                public long getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getNamePinyin() {
                    return namePinyin;
                }

                public String getPhone() {
                    return phone;
                }

                public String getEmail() {
                    return email;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getNumber() {
                    return number;
                }

                public String getCallUri() {
                    return callUri;
                }

                public int getType() {
                    return type;
                }

                public int getClientType() {
                    return clientType;
                }
            }
        }

        public static class IncGroupBean {

            public static class AddResultsBeanX {
                private String id;
                private String name;
                private boolean callable;
                /**
                 * The group id is a String as in GroupsBean, so the two can be compared directly;
                 * unlike GroupsBean, this class has getters for callable and visible.
                 */
                private boolean visible;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public boolean isCallable() {
                    return callable;
                }

                public boolean isVisible() {
                    return visible;
                }
            }
        }

        public static class IncDepartmentBean {

            public static class AddResultsBean {
                private int id;
                private int pid;
                private int level;
                /**
                 * These fields match DepartmentsBean one for one, with ints for id, pid, level and
                 * orderId; unlike DepartmentsBean, this class exposes pid and orderId and has no
                 * checked flag.
                 */
                private int orderId;
                private String name;

                public int getId() {
                    return id;
                }

                public int getPid() {
                    return pid;
                }

                public int getLevel() {
                    return level;
                }

                public int getOrderId() {
                    return orderId;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}

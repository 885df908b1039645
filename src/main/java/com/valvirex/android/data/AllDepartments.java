/*
 * Holds the department tree and the contact groups as two lists with no setters; each getter
 * returns the list itself, not a copy, so a caller's edits show here, and an absent list reads as
 * null.
 */
package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * The enterprise's departments and contact groups, as in the downloaded contact files.
 */
public class AllDepartments {
    private List<DepartmentsBean> departments;
    private List<GroupsBean> groups;

    public List<DepartmentsBean> getDepartments() {
        return departments;
    }

    public List<GroupsBean> getGroups() {
        return groups;
    }

    /**
     * A department; pid is its parent's id and level its depth below the enterprise.
     */
    public static class DepartmentsBean implements Parcelable, Serializable {
        private int id;
        private int pid;
        private int level;
        private int orderId;
        private String name;
        /**
         * checked and name are the only fields with setters; id, pid, level and orderId are
         * read-only here, and pid and orderId have no getter at all.
         */
        private boolean checked;

        public int getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * The bean is parcelled by serialization, so the receiver deserializes its own copy, and
         * setChecked on that copy leaves the sender's department unchanged.
         */
        public static final Creator<DepartmentsBean> CREATOR = new Creator<DepartmentsBean>() {
            @Override
            public DepartmentsBean createFromParcel(Parcel source) {
                return (DepartmentsBean) source.readSerializable();
            }

            @Override
            public DepartmentsBean[] newArray(int size) {
                return new DepartmentsBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // flags are ignored and the whole bean is written, so any field added must stay
            // serializable.
            dest.writeSerializable(this);
        }
    }

    /**
     * A contact group.
     */
    public static class GroupsBean implements Serializable {
        /**
         * GroupsBean is only Serializable, without a CREATOR; callable and visible have no
         * getters, so only id and name can be read through this class.
         */
        private String id;
        private String name;
        private boolean callable;
        private boolean visible;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}

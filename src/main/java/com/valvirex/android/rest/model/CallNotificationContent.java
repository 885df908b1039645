/*
 * Describes a call notification as a subtype plus content that lists a device id, the online users
 * with their call modes, and the ids of online devices. The classes only hold values through
 * getters and setters, with no logic.
 */
package com.valvirex.android.rest.model;

public class CallNotificationContent {
    private int subType;
    private Callcontent content;

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public Callcontent getContent() {
		return content;
	}

	public void setContent(Callcontent content) {
		this.content = content;
	}

	/**
	 * Callcontent and Onlineusers are non-static inner classes, so creating an instance requires
	 * an enclosing CallNotificationContent; anything that builds them by reflection must supply
	 * one.
	 */
	public class Callcontent {
        /**
         * nemoDeviceId is 0 until set, and both arrays stay null until set, so callers must check
         * for null before iterating.
         */
        private long nemoDeviceId = 0;
        private Onlineusers[] onlineUsers;
        private long[] onlineNemos;
		public long getNemoDeviceId() {
			return nemoDeviceId;
		}

		public void setNemoDeviceId(long nemoDeviceId) {
			this.nemoDeviceId = nemoDeviceId;
		}

		public Onlineusers[] getOnlineUsers() {
            return onlineUsers;
        }

        public void setOnlineUsers(Onlineusers[] onlineUsers) {
            this.onlineUsers = onlineUsers;
        }

        public long[] getOnlineNemos() {
            return onlineNemos;
        }

        public void setOnlineNemos(long[] onlineNemos) {
            this.onlineNemos = onlineNemos;
        }
    }

    public class Onlineusers {
        private long id;
        private int callMode;

        public int getCallMode() {
            return callMode;
        }

        public void setCallMode(int callMode) {
            this.callMode = callMode;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}

/*
 * Supplies fixed relative paths for the notifications endpoints; NetworkManager appends each one
 * to the configured server URL.
 */
package com.zalsavik.SDK.Notifications;

class NotificationsConfiguration {

    /**
     * Package-private, so only classes in this package create it.
     */
    NotificationsConfiguration() {
    }

    /** Holds the URL Path for Notification endpoint */
    public final String NOTIF_PATH = "/v1/notifications";
    public final String NOTIF_UNREAD_PATH = "/v1/notifications/unread";
    public final String NOTIF_READ_PATH = "/v1/notifications/read";

    public String get_notifPath() {
        return NOTIF_PATH;
    }

    public String get_notifUnreadPath() {
        return NOTIF_UNREAD_PATH;
    }

    public String get_notifReadPath() {
        return NOTIF_READ_PATH;
    }

}

package com.zalsavik.SDK.Notifications;

import com.zalsavik.driverapp.util.Action;

/**
 * The contract definition of the public methods provided by any {@link INotificationsClient} implementation.
 * 
 *
 */
public interface INotificationsClient {
	
    /**
     * The callback gets a NotifResult whose success field tells data apart from an error message.
     */
    void getAllMessages(Action<NotifResult> callback);

    void getUnreadMessages(Action<NotifResult> callback);

    void setReadMessage(NotifRequest request, Action<NotifResult> callback);

    void setAllAsReadMessages(Action<NotifResult> callback);
}

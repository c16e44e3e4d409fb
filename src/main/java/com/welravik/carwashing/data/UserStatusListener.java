package com.welravik.carwashing.data;

import com.welravik.carwashing.beans.MessageListInfo;
import com.welravik.carwashing.beans.UserInfo;

/**
 * Told by UserStatusManager when the login or the stored user changes.
 */
public interface UserStatusListener {

	void onLastUnReadMessageChanged(MessageListInfo messageListInfo);

	void onTokenChanged(String token);

	void onUserInfoUpdated(UserInfo userInfo);
}

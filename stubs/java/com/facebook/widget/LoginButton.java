// Stand-in for the Facebook SDK LoginButton: Facebook login is a sign-in service that is not
// rebuilt here. A click signs the one local test account in or out, without any network.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {

    // The local test account; the Graph replacement server's data holds the same account.
    private static final String TEST_USER_ID = "1000";
    private static final String TEST_USER_NAME = "Max Mustermann";
    private static final String TEST_ACCESS_TOKEN = "local-test-token";

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private UserInfoChangedCallback userInfoChangedCallback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Session.getActiveSession() == null) {
                    Session.openActiveSession(TEST_ACCESS_TOKEN);
                    // The SDK fetches the user over the network later; here the callback runs
                    // before the click returns.
                    notifyUser(testUser());
                } else {
                    Session.getActiveSession().closeAndClearTokenInformation();
                    notifyUser(null);
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        // Kept for the caller; the local account needs no permissions.
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
        if (Session.getActiveSession() != null) {
            notifyUser(testUser());
        }
    }

    private GraphUser testUser() {
        return new GraphUser(TEST_USER_ID, TEST_USER_NAME);
    }

    private void notifyUser(GraphUser user) {
        if (userInfoChangedCallback != null) {
            userInfoChangedCallback.onUserInfoFetched(user);
        }
    }
}

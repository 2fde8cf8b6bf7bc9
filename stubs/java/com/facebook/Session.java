// Stand-in for the Facebook SDK Session: Facebook login is a sign-in service that is not rebuilt
// here. No network: a session is only a local access token, opened by the stand-in LoginButton.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    private static Session activeSession;

    private String accessToken;

    private Session(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Opens a session with the given token and makes it the active one. */
    public static Session openActiveSession(String accessToken) {
        // Opens at once from a bare token, with none of the SDK's login UI.
        activeSession = new Session(accessToken);
        return activeSession;
    }

    /** The signed-in session, or null when no one is signed in. */
    public static Session getActiveSession() {
        return activeSession;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Sessions open at once here, so there is no login result to finish.
        return false;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        if (activeSession == this) {
            activeSession = null;
        }
    }
}

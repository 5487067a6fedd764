// Stand-in for the ringtone-video provider's account SDK (a sign-in service, not rebuilt): receives the app key.
package com.sdk.account;

public interface CallshowInfroCallback {
    void callshowInfro(String s);
}

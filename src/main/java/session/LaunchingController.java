/*
 * LaunchingSession calls each getter again for every request it builds, so a changed user, token
 * or time reaches the next request.
 */
package session;

/**
 * What LaunchingSession asks its owner (LaunchingModule) for each request: the logged-in user, the
 * access token and the last time a notice was shown.
 */
public interface LaunchingController {
    String getUserId();

    String getAccessToken();

    long getLaunchingTime();
}

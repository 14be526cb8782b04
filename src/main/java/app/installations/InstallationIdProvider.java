/*
 * Declares asynchronous lookups of an installation ID and its auth token, each as a Play services
 * Task.
 */
package app.installations;

import com.google.android.gms.tasks.Task;

/**
 * Provides access to Firebase Installations.
 */
public interface InstallationIdProvider {

    Task<String> getInstallationId();

    Task<com.google.firebase.installations.InstallationTokenResult> getAuthToken(boolean forceRefresh);

}

/*
 * Gets a push-messaging registration token for the app and reports it through a
 * RegistrationCompletedHandler. registerIfNeeded first checks Google Play Services. It then reuses
 * the token stored in the Installer preferences, or fetches a new one on an AsyncTask and writes
 * it back to those preferences. The given Activity serves both as the Context and as the parent of
 * the Play Services error dialog. registerIfNeeded should be called on the UI thread because it
 * may create and execute an AsyncTask.
 */
package br.com.tellenia.vtkinstaller.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import br.com.tellenia.vtkinstaller.model.Installer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GCMClientManager
{
    public static final String  TAG                         = "GCMClientManager";
    public static final String  EXTRA_MESSAGE               = "message";
    public static final String  PROPERTY_REG_ID             = "registration_id";
    private static final String PROPERTY_APP_VERSION        = "appVersion";
    /**
     * Request code passed to the Play Services error dialog, so a result comes back to the
     * activity tagged with this number.
     */
    private final static int    PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Created in the constructor. The background task recreates it only if it has become null.
     */
    private GoogleCloudMessaging       gcm;
    /**
     * Holds the last token. It is written by the caller's thread in registerIfNeeded and by the
     * worker thread in doInBackground.
     */
    private String                     regid;
    private String                     projectNumber;
    private Activity activity;

    public GCMClientManager(Activity activity, String projectNumber)
    {
        this.activity = activity;
        this.projectNumber = projectNumber;
        gcm = GoogleCloudMessaging.getInstance(activity);
    }

    /**
     * Reads versionCode from the app's own PackageInfo. A NameNotFoundException is rethrown
     * unchecked, so callers see no checked exception.
     */
    private static int getAppVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * When Play Services is unavailable, only a log line is written and neither handler method is
     * called. The caller gets no callback in that case.
     */
    public void registerIfNeeded(RegistrationCompletedHandler handler)
    {
        Installer installer = Installer.carregaPreferencias(this.getContext());

        if (checkPlayServices())
        {
            regid = installer.getApp_instance();

            // Both null and an empty stored token count as "not registered" and trigger a fresh
            // fetch.
            if (regid == null || regid.isEmpty())
            {
                registerInBackground(handler);
            }
            else
            {
                Log.i(TAG, regid);
                // lança o handler informando que tem registro
                handler.onSuccess(regid, false);
            }
        }
        else
        {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * doInBackground runs getToken off the UI thread. onPostExecute then delivers success on the
     * UI thread.
     */
    private void registerInBackground(final GCMClientManager.RegistrationCompletedHandler handler)
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                try
                {
                    if (gcm == null)
                    {
                        gcm = GoogleCloudMessaging.getInstance(getContext());
                    }
                    InstanceID instanceID = InstanceID.getInstance(getContext());

                    // getToken uses the project number as the sender and the GCM instance-ID
                    // scope. It is a blocking network call, which is why it runs in the
                    // background.
                    regid = instanceID.getToken(projectNumber, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                    Log.i(TAG, regid);

                    // The preferences are reloaded right before the write, so only app_instance
                    // changes and the other Installer fields keep their stored values.
                    Installer installer = Installer.carregaPreferencias(getContext());
                    installer.setApp_instance(regid);
                    installer.gravaPreferencias(getContext());
                }
                catch (IOException ex)
                {
                    // onFailure is called here on the worker thread, not on the UI thread as
                    // onSuccess is.
                    handler.onFailure("Error :" + ex.getMessage());
                    regid = null;
                }

                // After a failure regid is null, so onPostExecute does not call onSuccess.
                return regid;
            }

            @Override
            protected void onPostExecute(String regid)
            {
                // A null result means the fetch failed and onFailure was already called, so there
                // is no second callback.
                if (regid != null)
                {
                    handler.onSuccess(regid, true);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
        // Any result other than SUCCESS returns false. When the error is user-recoverable, a
        // dialog is also shown, and registration has to be requested again once the user has fixed
        // it.
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private Context getContext()
    {
        return this.activity;
    }

    private Activity getActivity()
    {
        return this.activity;
    }

    /**
     * Subclasses must implement onSuccess. isNewRegistration is false for a stored token and true
     * for a freshly fetched one, and the default onFailure only logs the message.
     */
    public static abstract class RegistrationCompletedHandler
    {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex)
        {
            //handle the exception or error in registration.
            Log.e(TAG, ex);
        }
    }
}

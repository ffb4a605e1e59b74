/*
 * Cleans up a driver's pending ride when the app's task is removed from the recent-apps list.
 * onTaskRemoved starts a worker thread that reads the stored driver_id and asks the backend for
 * the driver's status. When the driver is not available and has ride requests, it declines the
 * first request through declineRideOnTermination. Both calls run synchronously on that same
 * thread, so the decline only starts after the status reply has been read.
 */
package com.selnelin.mreehbataxi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AppTerminationService extends Service {

    private static final String TAG = "AppTerminationService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate this service after killing it; the
        // real work happens in onTaskRemoved, not here.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "Task removed. Checking driver status before termination.");

        // The calls below use blocking execute(), which Android forbids on the main thread, hence
        // the new thread; stopSelf is then called without waiting for it.
        new Thread(() -> checkDriverStatusOnTermination(getApplicationContext())).start();

        stopSelf();
    }

    private void checkDriverStatusOnTermination(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        // A missing key yields the empty default, which the check below turns into an early
        // return.
        String driverId = prefs.getString("driver_id", "");

        if (driverId == null || driverId.isEmpty()) {
            Log.e(TAG, "No driver_id found in SharedPreferences!");
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<StatusResponse> call = apiService.getDriverStatus(driverId);

        try {
            Response<StatusResponse> response = call.execute(); // Synchronous execution

            if (response.isSuccessful() && response.body() != null) {
                StatusResponse statusResponse = response.body();

                if (statusResponse.isAvailable()) {
                    Log.d(TAG, "Driver is available. No ride requests found.");
                    return;
                }

                List<RideRequestStatus> rideRequests = statusResponse.getRideRequests();
                if (rideRequests != null && !rideRequests.isEmpty()) {
                    // Only the first request is declined: with two pending requests, only the
                    // client at index 0 gets a decline call.
                    String clientId = rideRequests.get(0).getClientId();
                    declineRideOnTermination(context, clientId);
                    Log.d(TAG, "get it here");
                }
            } else {
                Log.e(TAG, "Failed to check driver status. Code: " + response.code());
            }
        } catch (IOException e) {
            Log.e(TAG, "Error checking driver status on termination", e);
        }
    }

    private void declineRideOnTermination(Context context, String clientId) {
        SharedPreferences prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        String driverId = prefs.getString("driver_id", "");

        if (driverId == null || driverId.isEmpty()) {
            Log.e(TAG, "No driver_id found in SharedPreferences for declining ride!");
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<DeclineRideResponse> call = apiService.declineRide(driverId, clientId);

        try {
            Response<DeclineRideResponse> response = call.execute(); // Synchronous execution

            if (response.isSuccessful() && response.body() != null) {
                Log.d(TAG, "Ride declined on termination: " + response.body().getMessage());
            } else {
                Log.e(TAG, "Failed to decline ride on termination. Code: " + response.code());
            }
        } catch (IOException e) {
            Log.e(TAG, "Error declining ride on termination", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.selnelin.mreehbataxi;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Foreground service that takes fixes from both the GPS and network providers. It rebroadcasts
 * each fix inside the app under ACTION_LOCATION_UPDATE with "latitude" and "longitude" double
 * extras. Receivers must register for that exact action string.
 */
public class LocationService extends Service implements LocationListener {

    private static final String TAG = "LocationService";
    // Interval between location updates in milliseconds (3 seconds)
    private static final long UPDATE_INTERVAL = 3000;
    private static final String CHANNEL_ID = "location_channel_id";
    private static final int NOTIFICATION_ID = 123;

    private LocationManager locationManager;

    // Déclaration de l'action constante pour le broadcast
    public static final String ACTION_LOCATION_UPDATE = "com.example.com.selnelin.com.selnelin.mrahbataxi.LocationService.ACTION_LOCATION_UPDATE";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service onCreate");
        // On Android 8 and later the channel must exist before startForeground posts the
        // notification. Calling startForeground in onCreate makes it run before the first
        // onStartCommand, in time for a service started with startForegroundService.
        createNotificationChannel(); // Create notification channel for foreground service
        startForeground(NOTIFICATION_ID, createNotification()); // Start service as a foreground service

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // Get LocationManager system service
        // Updates are requested once per service instance. Repeated start requests only reach
        // onStartCommand.
        startLocationUpdates(); // Start requesting location updates
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed, with a null intent.
        // The intent is never read here.
        Log.d(TAG, "Service onStartCommand");
        // Restart the service if it gets killed by the OS
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service onDestroy");
        stopLocationUpdates(); // Stop location updates when service is destroyed
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service, so return null
        return null;
    }
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Check if the device is running Android 8.0 (API level 26) or higher
            // Define the notification channel with ID, name, and importance
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Location Channel",
                    NotificationManager.IMPORTANCE_LOW // Low importance to avoid intrusive notifications
            );
            channel.setDescription("Channel for location updates");

            NotificationManager manager = getSystemService(NotificationManager.class);    // Get the NotificationManager system service and create the notification channel

            if (manager != null) {    // Check if NotificationManager is not null
                manager.createNotificationChannel(channel);    // Create the notification channel
            }
        }
    }

    /**
     * FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
     */
    private Notification createNotification() {
        // Immutable PendingIntent opening the main activity
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,    // Explicitly define the context
                0,    // Request code
                new Intent(this, MainActivity.class),    // Intent to launch your main activity
                PendingIntent.FLAG_IMMUTABLE
        );

        // Build the notification
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Location Service") // Title of the notification
                .setContentText("Tracking location in the background") // Text of the notification
                .setSmallIcon(R.drawable.destination_icon_black)
                .setContentIntent(pendingIntent) // Set the PendingIntent to trigger when the notification is tapped
                .setOngoing(true) // Ensures the notification persists while the service is running
                .setPriority(NotificationCompat.PRIORITY_LOW) // Low priority to minimize user disruption
                .build();
    }
    // Check for location permissions and request location updates
    private void startLocationUpdates() {
        // Either fine or coarse permission is enough to continue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if permissions are granted for both fine and coarse location
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Location permission not granted. Cannot request location updates.");
                return;
            }
        }
        // Each request has its own try, so a SecurityException from the GPS request (coarse
        // permission only) still lets the network request through. No Looper is passed, so
        // callbacks run on the calling thread's looper, which is the main thread when called from
        // onCreate. With a 0 m distance only the 3 s interval throttles updates, and each provider
        // delivers separately, so GPS and network fixes may interleave.
        try {
            // Request location updates from GPS provider
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, // Provider type
                    UPDATE_INTERVAL, // Minimum time interval between updates
                    0, // Minimum distance between updates (0 meters - update on any movement)
                    this // LocationListener to receive updates
            );
        } catch (SecurityException e) {
            Log.e(TAG, "Permission error while requesting location updates: " + e.getMessage());
        }
        try {
            // Request location updates from Network provider
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    UPDATE_INTERVAL,
                    0,
                    this
            );
        } catch (SecurityException e) {
            Log.e(TAG, "Permission error while requesting location updates: " + e.getMessage());
        }
    }

    private void stopLocationUpdates() {
        if (locationManager != null) {// Check if locationManager is not null
            // One call unregisters this listener from both providers.
            locationManager.removeUpdates(this); // Stop receiving location updates
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            double lat = location.getLatitude(); // Get latitude from the location object
            double lng = location.getLongitude(); // Get longitude from the location object

            Log.d(TAG, "Location update: " + lat + ", " + lng); // Log location data for debugging

            // Broadcast the location update to other components of the app
            broadcastLocation(lat, lng);
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers inside this app's process.
     */
    private void broadcastLocation(double lat, double lng) {
        Intent intent = new Intent(ACTION_LOCATION_UPDATE); // Create an Intent with the specific action for broadcasting
        intent.putExtra("latitude", lat); // Attach latitude as an extra
        intent.putExtra("longitude", lng); // Attach longitude as an extra

        // Use LocalBroadcastManager to send the Intent
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Not used
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "Provider enabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "Provider disabled: " + provider);
    }
}

/*
 * Startup screen that plays the MotionLayout animation from activity_main and decides where to go
 * once a transition completes. proceedAfterAnimation looks for an access token saved by either
 * login screen. With none it opens Are_You; with one it installs the token in ApiClient, and
 * verifyToken asks the server whose token it is. The role in the reply, not the id stored locally,
 * picks Client_map or Taxi_map. An unrecognized role, a missing user or an error status falls back
 * to Are_You. apiInterface is assigned only in proceedAfterAnimation, so verifyToken depends on
 * running after it.
 */
package com.selnelin.mreehbataxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.motion.widget.MotionLayout;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private MotionLayout motionLayout;
    /**
     * Stays null until a stored token is found, and is assigned just before verifyToken is called.
     */
    private ApiService apiInterface;
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        motionLayout = findViewById(R.id.main);
        // Set the transition listener to know when the animation finishes
        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {}
            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {}
            // Navigation starts here rather than in onCreate, so routing waits until the animation
            // has played out.
            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                // Animation finished, now check for token
                Log.d(TAG, "Animation completed. Checking token...");
                proceedAfterAnimation();
            }
            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {}
        });
    }

    private void proceedAfterAnimation() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
        // Starting from "" lets the no-token branch cover both a missing id and an id stored as an
        // empty string.
        String token = "";
        
        // Determine user type and get the appropriate token
        if (sharedPreferences.contains("driver_id") && !sharedPreferences.getString("driver_id", "").isEmpty()) {
            // User is a driver, get token from shared preferences
            token = sharedPreferences.getString("access_token", "");
        } else if (sharedPreferences.contains("client_id") && !sharedPreferences.getString("client_id", "").isEmpty()) {
            // User is a client, get token from shared preferences
            token = sharedPreferences.getString("access_token", "");
        }
        
        if (token != null && !token.isEmpty()) {
            // A token exists, so we verify it with the server
            ApiClient.setAuthToken(token);
            // The service is created after setAuthToken, so verifyToken's request is built once
            // the token has been handed to ApiClient.
            apiInterface = ApiClient.getClient().create(ApiService.class);
            verifyToken(); // Start the verification call
        } else {
            // No token was found, so the user needs to log in
            Toast.makeText(MainActivity.this, "No valid token found. Please login.", Toast.LENGTH_SHORT).show();
            // Are_You is the fallback destination whenever there is nothing to verify.
            startActivity(new Intent(MainActivity.this, Are_You.class));
            finish();
        }
    }

    private void verifyToken() {
        Log.d(TAG, "verifyToken: Sending GET request to verify token.");

        apiInterface.verifyToken().enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                Log.d(TAG, "onResponse: Received response. Code: " + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    TokenResponse tokenResponse = response.body();
                    Log.d(TAG, "onResponse: Token verification successful. Message: " + tokenResponse.getMessage());
                    
                    // Check if user object exists and get role
                    if (tokenResponse.getUser() != null) {
                        String role = tokenResponse.getUser().getRole();
                        Log.d(TAG, "onResponse: User role from token: " + role);
                        
                        // Route based on role from token
                        if ("client".equalsIgnoreCase(role)) {
                            Log.d(TAG, "onResponse: Detected client role. Launching Client_map activity.");
                            Intent intent = new Intent(MainActivity.this, Client_map.class);
                            startActivity(intent);
                            finish();
                        } else if ("driver".equalsIgnoreCase(role)) {
                            Log.d(TAG, "onResponse: Detected driver role. Launching Taxi_map activity.");
                            Intent intent = new Intent(MainActivity.this, Taxi_map.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // Unknown role, redirect to login
                            Log.d(TAG, "onResponse: Unrecognized role. Token is invalid.");
                            Toast.makeText(MainActivity.this, "Token is invalid", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(MainActivity.this, Are_You.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Fallback if no user object in token response
                        Log.d(TAG, "onResponse: No user object found in response.");
                        Toast.makeText(MainActivity.this, "Token is invalid", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MainActivity.this, Are_You.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // The user is sent to Are_You first. The rest of this branch only logs the
                    // server's "detail" text and shows it in a toast, or shows a generic message
                    // when the error body is null, is not JSON or has no "detail", since all of
                    // these end in the catch.
                    Intent intent = new Intent(MainActivity.this, Are_You.class);
                    startActivity(intent);
                    finish();
                    try {
                        String errorBody = response.errorBody().string();
                        Log.d(TAG, "onResponse: Response error body: " + errorBody);
                        JSONObject jsonObject = new JSONObject(errorBody);
                        String errorDetail = jsonObject.getString("detail");
                        Log.d(TAG, "onResponse: Error detail from server: " + errorDetail);
                        Toast.makeText(MainActivity.this, errorDetail, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.d(TAG, "onResponse: Exception while parsing error response: " + e.getMessage());
                        Toast.makeText(MainActivity.this, "An error occurred", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: Token verification API call failed: " + t.getMessage());
                Toast.makeText(MainActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Shows the signed-in driver's profile: it reads driver_id from "myPrefs", requests the driver's
 * details asynchronously and fills the name, phone, taxi number and rating views when a driver
 * comes back. Missing ids, empty responses, HTTP errors and network failures each end in a toast
 * instead. Two layout sections open the map screen and the rides screen.
 */
package com.selnelin.mreehbataxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Taxi_profile extends AppCompatActivity {

    private static final String TAG = "Taxi_profile";

    // UI Components
    private TextView profileName, phoneNumber, taxiNumber;
    private RatingBar ratingStars;
    private ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_taxi_profile);

        // Handle system insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            // Edge-to-edge layout draws under the system bars, so the root view is padded by their
            // insets; returning the insets unchanged leaves them available to child views.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Initialize UI components
        profileName = findViewById(R.id.profileName);
        phoneNumber = findViewById(R.id.phoneNumber);
        taxiNumber = findViewById(R.id.taxiNumber);
        ratingStars = findViewById(R.id.ratingStars);
        profileImage = findViewById(R.id.profileImage);

        // Get the driver ID from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        String driverId = prefs.getString("driver_id", "");


        // Fetch driver information if driverId is valid
        if (driverId != null && !driverId.isEmpty()) {
            Log.d(TAG, "onCreate: Valid driverId found, fetching driver info");
            fetchDriverInfo(driverId);
        } else {
            Log.e(TAG, "onCreate: No driver ID found in SharedPreferences");
            Toast.makeText(this, "No driver ID found", Toast.LENGTH_SHORT).show();
        }

        LinearLayout sectionOne = findViewById(R.id.section_one);
        LinearLayout sectionTwo = findViewById(R.id.section_two);
        sectionOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Taxi_profile.this, Taxi_map.class);
                // This activity is not finished here, so Back returns to the profile.
                startActivity(intent);
            }
        });
        sectionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Taxi_profile.this, Taxi_rides.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetch driver information from the API using the provided driverId.
     *
     * @param driverId The ID of the driver to fetch information for.
     */
    private void fetchDriverInfo(String driverId) {
        Log.d(TAG, "fetchDriverInfo: Starting network call for driverId = " + driverId);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // The views are filled only in the callback, after onCreate has returned.
        apiService.getDriverInfo(driverId).enqueue(new Callback<TaxiInformationResponse>() {
            @Override
            public void onResponse(Call<TaxiInformationResponse> call, Response<TaxiInformationResponse> response) {
                Log.d(TAG, "fetchDriverInfo onResponse: Response received with code = " + response.code());
                // There are three outcomes here: a driver object fills the views, a successful
                // body without a driver shows one toast, and an unsuccessful response shows
                // another.
                if (response.isSuccessful() && response.body() != null) {
                    TaxiInformationResponse.Driver driver = response.body().getDriver();
                    if (driver != null) {
                        Log.d(TAG, "fetchDriverInfo: Driver info fetched - Name: " + driver.getName() +
                                ", Phone: " + driver.getPhone() + ", Taxi Number: " + driver.getTaxiNumber() +
                                ", Rating: " + driver.getRating());
                        // Update UI with driver information
                        profileName.setText(driver.getName());
                        phoneNumber.setText(driver.getPhone());
                        taxiNumber.setText(driver.getTaxiNumber());
                        ratingStars.setRating(driver.getRating());
                    } else {
                        Log.e(TAG, "fetchDriverInfo: Driver object is null in response");
                        Toast.makeText(Taxi_profile.this, "Driver info is empty", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "fetchDriverInfo: Failed to get driver info. Response: " + response.message());
                    Toast.makeText(Taxi_profile.this, "Failed to get driver info", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TaxiInformationResponse> call, Throwable t) {
                Log.e(TAG, "fetchDriverInfo onFailure: Network request failed with error: " + t.getMessage());
                // Network or conversion failures land here, and the message of the throwable is
                // shown to the user.
                Toast.makeText(Taxi_profile.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

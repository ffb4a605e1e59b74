/*
 * Shows the signed-in client's profile and links to two other screens. It reads client_id from the
 * myPrefs preferences, fetches the client's record from the backend asynchronously, and fills the
 * name and phone fields when the reply arrives. The two sections open the client map and the
 * client's ride list.
 */
package com.selnelin.mreehbataxi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

public class Client_profile extends AppCompatActivity {
    private TextView phoneNumber;
    private TextView profileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_client_profile);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });


        LinearLayout sectionOne = findViewById(R.id.section_one);
        LinearLayout sectionTwo = findViewById(R.id.section_two);
        profileName = findViewById(R.id.profileName);
        phoneNumber = findViewById(R.id.phoneNumber);

        SharedPreferences prefs=getSharedPreferences("myPrefs",Context.MODE_PRIVATE);
        String id_client=prefs.getString("client_id","");
        // With no stored id the method returns here, so no request is made and neither section
        // gets a click listener.
        if (id_client.isEmpty()) {
            Toast.makeText(this, "Client ID not found", Toast.LENGTH_SHORT).show();
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<Client_information_response> call = apiService.getClientInformation(id_client);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the views can be updated directly.
        call.enqueue(new Callback<Client_information_response>() {
            @Override
            public void onResponse(Call<Client_information_response> call, Response<Client_information_response> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Client client = response.body().getClient();
                    profileName.setText(client.getName());
                    phoneNumber.setText(client.getPhone());
                } else {
                    // Reached for a non-2xx status or an empty body; the name and phone fields
                    // then keep their layout text.
                    Toast.makeText(Client_profile.this, "Failed to load client data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Client_information_response> call, Throwable t) {
                // Called for network failures or a reply that cannot be processed, with the
                // exception's message shown.
                Toast.makeText(Client_profile.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // These listeners are set right after the request is queued, so the sections work whether
        // or not the profile loads.
        sectionOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Client_profile.this, Client_map.class);
                startActivity(intent);
            }
        });
        sectionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Client_profile.this, Client_rides.class);
                startActivity(intent);
            }
        });

    }
}

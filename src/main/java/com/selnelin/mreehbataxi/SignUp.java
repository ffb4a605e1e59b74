/*
 * Registers a new driver: the button handler trims the four fields, stops with a toast if any is
 * empty, and otherwise sends a DriverCreateRequest through ApiService.createDriver on Retrofit's
 * asynchronous queue. A successful reply with a body shows the server's message and finishes the
 * activity. A refusal shows the text serverMessage extracts, and a transport failure shows the
 * exception message; in both cases the form stays filled. serverMessage is package-private and
 * static so SignUpClient can reuse it.
 */
package com.selnelin.mreehbataxi;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Driver sign-up, opened from Logindriver. A registered driver is not activated yet; the screen
 * closes on success so the driver is back on the login.
 */
public class SignUp extends AppCompatActivity {

    private static final String TAG = "SignUp";
    private EditText etName, etPhone, etTaxiNumber, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_sign_up);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        etName = findViewById(R.id.driver_Name);
        etPhone = findViewById(R.id.driver_phone);
        etTaxiNumber = findViewById(R.id.taxi_Number);
        etPassword = findViewById(R.id.driver_password);
        Button register = findViewById(R.id.btn_register);

        register.setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            String taxiNumber = etTaxiNumber.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // Every field, the password included, is trimmed first, so a field holding only spaces
            // counts as empty and no request is sent.
            if (name.isEmpty() || phone.isEmpty() || taxiNumber.isEmpty() || password.isEmpty()) {
                Toast.makeText(SignUp.this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
                return;
            }
            registerDriver(new DriverCreateRequest(name, phone, taxiNumber, password));
        });
    }

    private void registerDriver(DriverCreateRequest request) {
        // A new ApiService proxy is created from ApiClient.getClient on each tap; the button is
        // never disabled, so repeated taps each send a request.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.createDriver(request).enqueue(new Callback<DriverCreateResponse>() {
            @Override
            public void onResponse(Call<DriverCreateResponse> call, Response<DriverCreateResponse> response) {
                // A 2xx reply with no body also falls to the else branch, where serverMessage
                // finds no error body and returns the generic text with the code.
                if (response.isSuccessful() && response.body() != null) {
                    Log.d(TAG, "Driver registered: " + response.body().getMessage());
                    Toast.makeText(SignUp.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // Retrofit on Android calls back on the main thread, so the toast and finish
                    // run directly here.
                    finish();
                } else {
                    Log.e(TAG, "Registration refused. Code: " + response.code());
                    Toast.makeText(SignUp.this, serverMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DriverCreateResponse> call, Throwable t) {
                Log.e(TAG, "Registration error: " + t.getMessage());
                // Reached when no HTTP answer arrived at all; the fields keep their values so the
                // driver can retry.
                Toast.makeText(SignUp.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The "detail" of a refused call's error body, as MainActivity reads it, or a generic message.
     */
    static String serverMessage(Response<?> response) {
        // Reading the error body consumes it, so call this once per response. Any failure is
        // caught: a missing error body, a body that is not JSON, or JSON without detail all give
        // the fallback. For example, a 400 with body {"detail":"Phone number already registered"}
        // returns that sentence, while a 500 with an HTML page returns "Registration failed. Code:
        // 500".
        try {
            return new JSONObject(response.errorBody().string()).getString("detail");
        } catch (Exception e) {
            return "Registration failed. Code: " + response.code();
        }
    }
}

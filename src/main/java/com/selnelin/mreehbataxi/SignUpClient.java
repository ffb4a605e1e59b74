/*
 * Registers a new client from a name, phone and password: the button handler trims the fields,
 * refuses empty ones with a toast, and sends a ClientCreateRequest through ApiService.createClient
 * asynchronously. The callback finishes the activity after a successful reply with a body.
 * Otherwise it shows SignUp.serverMessage's text or the network error and keeps the form.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Client sign-up, opened from LoginClient; closes on success so the client is back on the login.
 */
public class SignUpClient extends AppCompatActivity {

    private static final String TAG = "SignUpClient";
    private EditText etName, etPhone, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_sign_up_client);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        etName = findViewById(R.id.usernameClient);
        etPhone = findViewById(R.id.NumberClient);
        etPassword = findViewById(R.id.PasswordClient);
        Button register = findViewById(R.id.btn_register);

        register.setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            String phone = etPhone.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // The check runs on trimmed text, so spaces alone fail it and the password is sent
            // without surrounding spaces.
            if (name.isEmpty() || phone.isEmpty() || password.isEmpty()) {
                Toast.makeText(SignUpClient.this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
                return;
            }
            registerClient(new ClientCreateRequest(name, phone, password));
        });
    }

    private void registerClient(ClientCreateRequest request) {
        // A new ApiService proxy is built for each tap, and the button stays enabled, so taps made
        // while a call is pending each send their own request.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.createClient(request).enqueue(new Callback<ClientCreateResponse>() {
            @Override
            public void onResponse(Call<ClientCreateResponse> call, Response<ClientCreateResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Log.d(TAG, "Client registered: " + response.body().getMessage());
                    Toast.makeText(SignUpClient.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // Callbacks arrive on the main thread, so finish can be called here; the typed
                    // values go away with the activity.
                    finish();
                } else {
                    Log.e(TAG, "Registration refused. Code: " + response.code());
                    // Reuses the driver screen's parser. A refusal whose body has a detail shows
                    // that text, such as the backend's duplicate-phone sentence; any other refusal
                    // reads "Registration failed. Code: N" here too.
                    Toast.makeText(SignUpClient.this, SignUp.serverMessage(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ClientCreateResponse> call, Throwable t) {
                // Covers timeouts and unreachable hosts; if t.getMessage is null, string
                // concatenation makes the toast show "null".
                Log.e(TAG, "Registration error: " + t.getMessage());
                Toast.makeText(SignUpClient.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

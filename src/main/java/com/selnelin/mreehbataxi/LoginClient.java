/*
 * Signs a client in with phone and password. onCreate first sends a user who has not finished
 * onboarding to OnboardingActivity. It then wires the form, and a valid tap on the login button
 * disables the button, shows the spinner and passes the trimmed fields to loginClient. On a
 * successful response with a body, loginClient stores the access token and client id in "myPrefs",
 * installs the token in ApiClient and opens Client_map. Any other outcome restores the button and
 * spinner so the user can retry. MainActivity reads these "myPrefs" keys at startup.
 */
package com.selnelin.mreehbataxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginClient extends AppCompatActivity {

    private static final String TAG = "LoginClient";
    private EditText etPhone, etPassword;
    private Button loginbutton, signUpButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login_client);

            // Show onboarding on first run
            SharedPreferences onboardPrefs = getSharedPreferences("onboard_prefs", MODE_PRIVATE);
            // The flag is kept in its own "onboard_prefs" file and is set only when
            // OnboardingActivity passes its last page. Until then this screen finishes before any
            // view is looked up, so the fields below are never assigned in that case.
            if (!onboardPrefs.getBoolean("seen", false)) {
                startActivity(new Intent(this, OnboardingActivity.class));
                finish();
                return;
            }

        View main = findViewById(R.id.main);
        // EdgeToEdge lets content draw behind the status and navigation bars, so the root view is
        // padded by their insets to keep the form out from under them.
        ViewCompat.setOnApplyWindowInsetsListener(main, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        loginbutton = findViewById(R.id.Loginbutton);
        signUpButton = findViewById(R.id.ButtonSign);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE); // Hide progress bar initially

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginClient.this, SignUpClient.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        loginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Both values were trimmed first, so input made only of spaces counts as empty and
                // no request is sent.
                if (!phone.isEmpty() && !password.isEmpty()) {
                    // Clearing the label and disabling the button makes room for the spinner and
                    // stops a second tap from sending a duplicate request. Each callback branch
                    // below that stays on this screen puts the text and enabled state back.
                    loginbutton.setText("");
                    loginbutton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    loginClient(phone, password);
                } else {
                    Toast.makeText(LoginClient.this, "Please enter both phone and password", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loginClient(String phone, String password) {
        // Create the request body
        LoginClientRequest loginClientRequest = new LoginClientRequest(phone, password);

        // Get the API service
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<LoginClientResponse> call = apiService.loginClient(loginClientRequest);

        // Retrofit runs the request off the main thread and, on Android, delivers these callbacks
        // on the main thread, which is why they can touch views directly.
        call.enqueue(new Callback<LoginClientResponse>() {
            @Override
            public void onResponse(Call<LoginClientResponse> call, Response<LoginClientResponse> response) {
                // A 2xx status is not enough on its own; a null body is handled like a failed
                // login.
                if (response.isSuccessful() && response.body() != null) {
                    LoginClientResponse loginClientResponse = response.body();
                    Log.d(TAG, "Login successful: " + loginClientResponse.toString());
                    SharedPreferences sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Both values go into "myPrefs" so a later launch can skip this screen.
                    // MainActivity uses a non-empty client_id as its sign that the stored token
                    // belongs to a client.
                    editor.putString("access_token", loginClientResponse.getAccess_token());
                    editor.putString("client_id", loginClientResponse.getClient_id());
                    editor.apply();

                    // Set the auth token in ApiClient
                    ApiClient.setAuthToken(loginClientResponse.getAccess_token());

                    // Proceed to the next activity
                    Intent intent = new Intent(LoginClient.this, Client_map.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so Back from the map
                    // does not return here.
                    finish();
                } else {
                    // Reached for non-2xx statuses and for empty bodies; response.message() is the
                    // HTTP reason phrase, not a server message.
                    Log.e(TAG, "Login failed: " + response.message());
                    Toast.makeText(LoginClient.this, " mot de passe ou numéro de téléphone non valide ", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    loginbutton.setText("Login");
                    loginbutton.setEnabled(true);
                }
            }

            // Retrofit calls this for transport problems such as no connection or a timeout, or
            // when the body cannot be converted. HTTP error statuses go to onResponse instead.
            @Override
            public void onFailure(Call<LoginClientResponse> call, Throwable t) {
                // Log the error with a specific tag and message
                Log.e(TAG, "Login error", t);
                Log.e(TAG, "Login error: " + t.getMessage());

                // Show a toast message to the user
                Toast.makeText(LoginClient.this, "Erreur de connexion, veuillez réessayer ", Toast.LENGTH_SHORT).show();

                // Hide the progress bar, reset button state
                progressBar.setVisibility(View.GONE);
                loginbutton.setText("Login");
                loginbutton.setEnabled(true);
            }
        });
    }

}

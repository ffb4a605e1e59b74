/*
 * Signs a driver in with two requests in a row. loginDriver posts the phone and password, and on
 * success checkIfDriverActivated installs the returned token in ApiClient and asks the server
 * whether that driver is activated. Only an activated driver has the token and driver id saved
 * under "myPrefs" and is sent to Taxi_map. A driver not yet activated goes to notactivated without
 * the token being saved. The login button and spinner stay busy across both requests and are
 * restored at the end of the chain or on a failure along the way.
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

public class Logindriver extends AppCompatActivity {

    private static final String TAG = "LoginDriver";
    private EditText etPhone, etPassword;
    private Button loginButton, signUpButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_logindriver);
        View main = findViewById(R.id.main);
        // The root is padded by the system bar insets because EdgeToEdge draws content behind
        // those bars.
        ViewCompat.setOnApplyWindowInsetsListener(main, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        etPhone = findViewById(R.id.driver_phone);
        etPassword = findViewById(R.id.driver_password);
        loginButton = findViewById(R.id.btn_logir_driver);
        signUpButton = findViewById(R.id.ButtonSign);
        progressBar = findViewById(R.id.progressBar);

        progressBar.setVisibility(View.GONE); // Hide progress bar initially

        loginButton.setOnClickListener(v -> {
            String phone = etPhone.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // Both fields are trimmed before the check, so whitespace-only input is rejected
            // without a request.
            if (!phone.isEmpty() && !password.isEmpty()) {
                // This busy state is not cleared when the first request succeeds. It lasts until
                // checkIfDriverActivated finishes or a failure branch resets it.
                loginButton.setText("");
                loginButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                loginDriver(phone, password);
            } else {
                Toast.makeText(Logindriver.this, "Please enter both phone number and password", Toast.LENGTH_SHORT).show();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Logindriver.this, SignUp.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    private void loginDriver(String phone, String password) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        LoginDriverRequest loginRequest = new LoginDriverRequest(phone, password);

        apiService.loginDriver(loginRequest).enqueue(new Callback<LoginDriverResponse>() {
            @Override
            public void onResponse(Call<LoginDriverResponse> call, Response<LoginDriverResponse> response) {
                // On success the button is left busy on purpose, because the activation request
                // follows immediately.
                if (response.isSuccessful() && response.body() != null) {
                    LoginDriverResponse loginResponse = response.body();
                    Log.d(TAG, "Login successful");
                    String token = loginResponse.getAccessToken();
                    String driverId = loginResponse.getDriverId();
                    checkIfDriverActivated(token, driverId);
                } else {
                    Log.e(TAG, "mot de passe ou numéro de téléphone non valide ");
                    // A 401 gets an English message and any other error status gets the French
                    // one; both paths then restore the form.
                    if (response.code() == 401) {
                        Toast.makeText(Logindriver.this, "Invalid credentials. Please try again.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Logindriver.this, "mot de passe ou numéro de téléphone non valide ", Toast.LENGTH_SHORT).show();
                    }
                    progressBar.setVisibility(View.GONE);
                    loginButton.setText("Login");
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<LoginDriverResponse> call, Throwable t) {
                Log.e(TAG, "Login error: " + t.getMessage());
                Toast.makeText(Logindriver.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                loginButton.setText("Login");
                loginButton.setEnabled(true);
            }
        });
    }

    private void checkIfDriverActivated(String token, String driverId) {
        // The token is set before the service is created and the activation request is sent, the
        // same order MainActivity uses before verifyToken.
        ApiClient.setAuthToken(token);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.getDriverActivation(driverId).enqueue(new Callback<DriverActivationResponse>() {
            @Override
            public void onResponse(Call<DriverActivationResponse> call, Response<DriverActivationResponse> response) {
                // The form is restored before branching. This matters only on the error branch,
                // where the driver stays on this screen; the other branches finish the activity.
                progressBar.setVisibility(View.GONE);
                loginButton.setText("Login");
                loginButton.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    // Only here are the token and id persisted. A driver who is not activated
                    // leaves no driver_id behind from this login, so the next launch does not
                    // treat them as signed in.
                    if (response.body().isActivated()) {
                        saveAuthToken(token, driverId);
                        Intent intent = new Intent(Logindriver.this, Taxi_map.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Logindriver.this, notactivated.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // On an error status the driver stays on this screen with the button active
                    // and can try again.
                    Log.e(TAG, "Error checking activation. Code: " + response.code());
                    Toast.makeText(Logindriver.this, "Unable to check activation status.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DriverActivationResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                loginButton.setText("Login");
                loginButton.setEnabled(true);
                Log.e(TAG, "Activation check failed: " + t.getMessage());
                Toast.makeText(Logindriver.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * client_id is not removed here. If an earlier client login left one, MainActivity still picks
     * the driver path because it checks driver_id first.
     */
    private void saveAuthToken(String token, String driverId) {
        SharedPreferences sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("access_token", token);
        editor.putString("driver_id", driverId);
        editor.apply();
    }
}

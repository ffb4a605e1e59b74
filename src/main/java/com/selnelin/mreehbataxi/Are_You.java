/*
 * Lets the user pick a role: one button opens the driver login screen and the other the client
 * login screen, each with a slide animation.
 */
package com.selnelin.mreehbataxi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class Are_You extends AppCompatActivity {
    private Button goTaxi,goClient;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_are_you);
        // With edge-to-edge drawing on, the root view is padded by the system bar insets so its
        // buttons are not hidden under the status or navigation bar; returning the insets lets
        // child views see them too.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        goTaxi = findViewById(R.id.Go_Taxi);
        goClient = findViewById(R.id.Go_Client);

        goTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Are_You.this, Logindriver.class);
                startActivity(intent);
                // Called right after startActivity so the slide replaces the default transition;
                // this screen is not finished, so Back returns to it.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
        goClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Are_You.this, LoginClient.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
    }
}

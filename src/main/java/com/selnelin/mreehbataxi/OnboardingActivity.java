/*
 * Shows a fixed series of images one at a time, and the button reads "Next" until the last page,
 * where it reads "Start". Passing the last page records the "seen" flag in "onboard_prefs" and
 * opens LoginClient, which checks the same flag and sends the user back here while it is missing.
 * If the flag is already set, onCreate goes straight to LoginClient without inflating the layout.
 */
package com.selnelin.mreehbataxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class OnboardingActivity extends AppCompatActivity {
    private static final String PREFS = "onboard_prefs";
    private static final String KEY_SEEN = "seen";

    // ضع صورك في drawable بأسماء مثل onboarding_0, onboarding_1 ...
    private final int[] pages = new int[]{
            R.drawable.onboarding_0,
            R.drawable.onboarding_1,
            R.drawable.onboarding_2,
            R.drawable.onboarding_3,
            R.drawable.onboarding_4,
            R.drawable.onboarding_5
    };

    private ImageView iv;
    private Button btn;
    /**
     * Position in pages currently shown; the click handler keeps it between 0 and pages.length -
     * 1.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // إذا سبق شاهد المستخدم الأونبوردنغ → روح مباشرة للّوجين
        SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (sp.getBoolean(KEY_SEEN, false)) {
            goToLogin();
            return;
        }

        setContentView(R.layout.activity_onboarding);

        iv = findViewById(R.id.ivOnboard);
        btn = findViewById(R.id.btnNext);

        showPage();

        btn.setOnClickListener(v -> {
            // With six pages, index steps from 0 to 5. A tap while on index 5 marks onboarding as
            // seen and leaves instead of stepping further.
            if (index < pages.length - 1) {
                index++;
                showPage();
            } else {
                // This has to come before goToLogin. apply updates the in-memory preferences at
                // once, so LoginClient.onCreate already sees the flag and does not bounce the user
                // back here.
                markSeen();
                goToLogin();
            }
        });
    }

    private void showPage() {
        iv.setImageResource(pages[index]);
        boolean last = (index == pages.length - 1);
        btn.setText(last ? "Start" : "Next");
    }

    private void markSeen() {
        getSharedPreferences(PREFS, MODE_PRIVATE)
                .edit().putBoolean(KEY_SEEN, true).apply();
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginClient.class));
        finish();
    }
}

/*
 * Shows a client's ride history. On creation it reads a stored client id and, if there is one,
 * asks the API for that client's rides in the background. A successful list then feeds three
 * things in order: the RecyclerView adapter, a line chart of rides per day for the current month,
 * and six TextViews with ride counts and money totals per mode. The chart and the counters both
 * sort rides by lower-cased substring, checking silver first, then gold, then diamond. A mode that
 * contains none of these is ignored. The two bottom sections open the map and profile screens.
 */
package com.selnelin.mreehbataxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Client_rides extends AppCompatActivity {
    private static final String TAG = "Client_rides";
    private ApiService apiService;
    private BarChart barChart;

    /**
     * Created in onCreate before fetchRides runs, so the response callback always finds it ready
     * to receive data.
     */
    private RidesAdapter ridesAdapter;

    // Our single chart
    private LineChart lineChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        // 1) Inflate
        setContentView(R.layout.activity_client_rides);

        // Adjust padding for system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            // The layout draws edge to edge, so the root view is padded by the system bar insets
            // to keep content out from under the status and navigation bars.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // 2) Navigation logic
        LinearLayout sectionOne = findViewById(R.id.section_one); // Navigate to map
        LinearLayout sectionThree = findViewById(R.id.section_three); // Navigate to profile

        sectionOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Client_rides.this, Client_map.class);
                startActivity(intent);
            }
        });

        sectionThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Client_rides.this, Client_profile.class);
                startActivity(intent);
            }
        });

        // 3) Setup RecyclerView
        RecyclerView ridesRecyclerView = findViewById(R.id.ridesRecyclerView);
        ridesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ridesAdapter = new RidesAdapter();
        ridesRecyclerView.setAdapter(ridesAdapter);

        // 4) Setup our single LineChart
        lineChart = findViewById(R.id.lineChart);

        // 5) Retrofit + get client ID
        apiService = ApiClient.getClient().create(ApiService.class);
        // A missing key returns the "" default, which the check below handles like a missing id: a
        // toast is shown and the list, chart and counters stay empty.
        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        String clientId = prefs.getString("client_id", "");

        if (clientId != null && !clientId.isEmpty()) {
            fetchRides(clientId);
        } else {
            Toast.makeText(Client_rides.this, "No Client ID found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * enqueue runs the request off the main thread, and Retrofit on Android delivers the callbacks
     * on the main thread, so they can touch views directly.
     */
    private void fetchRides(String clientId) {
        Log.d(TAG, "fetchRides() for clientId: " + clientId);

        apiService.getClientRides(clientId).enqueue(new Callback<List<Ride>>() {
            @Override
            public void onResponse(Call<List<Ride>> call, Response<List<Ride>> response) {
                // An empty list still counts as success: the chart is cleared and every counter
                // shows 0 and $0.00.
                if (response.isSuccessful() && response.body() != null) {
                    List<Ride> ridesList = response.body();
                    Log.d(TAG, "Number of rides: " + ridesList.size());

                    // Update RecyclerView
                    ridesAdapter.setData(ridesList);

                    // Build & display the line chart
                    setupLineChart(ridesList);
                    // Unlike the chart, which only covers the current month, the statistics count
                    // every ride returned.
                    fillModeStatistics(ridesList);

                } else {
                    Toast.makeText(Client_rides.this,
                            "Failed to get rides. Code: " + response.code(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Ride>> call, Throwable t) {
                // Covers network errors and body conversion failures. HTTP error codes arrive in
                // onResponse instead.
                Log.e(TAG, "Error fetching rides: " + t.getMessage());
                Toast.makeText(Client_rides.this,
                        "Error fetching rides: " + t.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Counts current-month rides per day of month and per mode, then draws one line per mode.
     * Rides are skipped if their end time is missing, empty or unparseable, or if their mode is
     * null. Month and day are read in the device's default time zone.
     */
    private void setupLineChart(List<Ride> ridesList) {
        if (lineChart == null) return;

        // Current month of the current year
        Calendar now = Calendar.getInstance();
        int currentMonth = now.get(Calendar.MONTH);
        int currentYear = now.get(Calendar.YEAR);

        // Each TreeMap maps a day of month (1 to 31) to the number of rides of that mode that
        // ended on that day.
        Map<Integer, Integer> silverMap  = new TreeMap<>();
        Map<Integer, Integer> goldMap    = new TreeMap<>();
        Map<Integer, Integer> diamondMap = new TreeMap<>();

        for (Ride ride : ridesList) {
            String endedAtStr = ride.getEndedAt();
            if (endedAtStr == null || endedAtStr.isEmpty()) continue;

            // Parse date (similar to ISO8601)
            Date date = parseIsoDate(endedAtStr);
            if (date == null) continue;

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int rideMonth = cal.get(Calendar.MONTH);
            int rideDay   = cal.get(Calendar.DAY_OF_MONTH);

            // Both month and year must match, so the same month of an earlier year is excluded.
            // Calendar.MONTH is zero-based, but only ever compared with itself here.
            if (rideMonth == currentMonth && cal.get(Calendar.YEAR) == currentYear) {
                String mode = ride.getRideMode();
                if (mode == null) continue;
                mode = mode.toLowerCase();

                if (mode.contains("silver")) {
                    // Example: three silver rides that ended on day 5 leave silverMap as {5=3}.
                    int c = silverMap.containsKey(rideDay) ? silverMap.get(rideDay) : 0;
                    silverMap.put(rideDay, c + 1);
                } else if (mode.contains("gold")) {
                    int c = goldMap.containsKey(rideDay) ? goldMap.get(rideDay) : 0;
                    goldMap.put(rideDay, c + 1);
                } else if (mode.contains("diamond")) {
                    int c = diamondMap.containsKey(rideDay) ? diamondMap.get(rideDay) : 0;
                    diamondMap.put(rideDay, c + 1);
                }
            }
        }

        // Gather all days
        Set<Integer> dayOfMonthSet = new TreeSet<>();
        // The union of days over all modes sets the x range, so it covers every day on which any
        // mode had a ride.
        dayOfMonthSet.addAll(silverMap.keySet());
        dayOfMonthSet.addAll(goldMap.keySet());
        dayOfMonthSet.addAll(diamondMap.keySet());

        // Empty when no ride ended this month. Clearing removes data from a previous call, and
        // invalidate redraws the empty chart.
        if (dayOfMonthSet.isEmpty()) {
            // No data => blank chart
            lineChart.clear();
            lineChart.invalidate();
            return;
        }

        int minDay = Collections.min(dayOfMonthSet);
        int maxDay = Collections.max(dayOfMonthSet);

        // Build data points for each day in range
        ArrayList<Entry> silverEntries  = new ArrayList<>();
        ArrayList<Entry> goldEntries    = new ArrayList<>();
        ArrayList<Entry> diamondEntries = new ArrayList<>();

        // Gaps are filled with zeros, so all three series share the same x values. Example: rides
        // on days 3 and 6 give entries for days 3, 4, 5 and 6 in each set, with days 4 and 5 at 0.
        for (int d = minDay; d <= maxDay; d++) {
            float silverVal  = silverMap.containsKey(d)  ? silverMap.get(d)  : 0f;
            float goldVal    = goldMap.containsKey(d)    ? goldMap.get(d)    : 0f;
            float diamondVal = diamondMap.containsKey(d) ? diamondMap.get(d) : 0f;

            silverEntries.add(new Entry(d, silverVal));
            goldEntries.add(new Entry(d, goldVal));
            diamondEntries.add(new Entry(d, diamondVal));
        }

        // LineDataSets
        LineDataSet silverSet = new LineDataSet(silverEntries, "Silver");
        silverSet.setColor(Color.GRAY);
        silverSet.setCircleColor(Color.GRAY);
        silverSet.setLineWidth(2f);
        silverSet.setCircleRadius(3f);
        silverSet.setValueTextColor(Color.WHITE);

        LineDataSet goldSet = new LineDataSet(goldEntries, "Gold");
        goldSet.setColor(Color.rgb(255, 215, 0));
        goldSet.setCircleColor(Color.rgb(255, 215, 0));
        goldSet.setLineWidth(2f);
        goldSet.setCircleRadius(3f);
        goldSet.setValueTextColor(Color.WHITE);

        LineDataSet diamondSet = new LineDataSet(diamondEntries, "Diamond");
        diamondSet.setColor(Color.rgb(0, 105, 148));
        diamondSet.setCircleColor(Color.rgb(0, 105, 148));
        diamondSet.setLineWidth(2f);
        diamondSet.setCircleRadius(3f);
        diamondSet.setValueTextColor(Color.WHITE);

        // The sets are added as silver, gold, diamond, which is also their order in the legend.
        LineData lineData = new LineData(silverSet, goldSet, diamondSet);
        lineChart.setData(lineData);

        // X Axis
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 prevents fractional ticks such as 3.5, which the formatter's int cast
        // would show as a duplicate "3".
        xAxis.setGranularity(1f);
        // The axis is pinned to the data range. When rides fall on only one day, the minimum
        // equals the maximum.
        xAxis.setAxisMinimum(minDay);
        xAxis.setAxisMaximum(maxDay);
        xAxis.setTextColor(Color.WHITE);
        // Show day numbers
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        });

        // Y Axis
        YAxis leftAxis = lineChart.getAxisLeft();
        // Ride counts are whole numbers, so the left axis uses whole steps as well.
        leftAxis.setGranularity(1f);
        leftAxis.setTextColor(Color.WHITE);
        lineChart.getAxisRight().setEnabled(false);

        // Legend
        lineChart.getLegend().setTextColor(Color.WHITE);

        // Description
        String currentMonthName = new SimpleDateFormat("MMMM", Locale.getDefault()).format(now.getTime());
        Description desc = new Description();
        desc.setText("Rides per Day (" + currentMonthName + ")");
        desc.setTextColor(Color.WHITE);
        lineChart.setDescription(desc);

        lineChart.invalidate();
    }

    /**
     * Simple ISO-based parse.
     */
    private Date parseIsoDate(String isoDate) {
        // Returns null for null input or a failed parse. The caller then skips that ride.
        if (isoDate == null) return null;

        try {
            // The fraction is trimmed to at most three digits to fit the SSS field. For example,
            // "...:ss.123456Z" becomes "...:ss.123". Any zone suffix is dropped, so the time is
            // read in the default zone. A value without a dot fails, because the pattern needs
            // ".SSS".
            int dotIndex = isoDate.indexOf('.');
            if (dotIndex != -1) {
                // keep up to three decimal places
                int end = dotIndex + 4;
                if (end > isoDate.length()) {
                    end = isoDate.length();
                }
                isoDate = isoDate.substring(0, end);
            }
            // Now format "yyyy-MM-dd'T'HH:mm:ss.SSS"
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
            // rolling them into the next unit.
            sdf.setLenient(false);
            return sdf.parse(isoDate);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the per-mode ride count and total TextViews.
     */
    private void fillModeStatistics(List<Ride> rides) {
        // Counts and totals here cover every ride in the list, whatever its date.
        int silverCount = 0, goldCount = 0, diamondCount = 0;
        double silverTotal = 0, goldTotal = 0, diamondTotal = 0;

        for (Ride ride : rides) {
            String mode = ride.getRideMode();
            if (mode == null) continue;
            mode = mode.toLowerCase();
            // The amount comes from digits inside the mode string, not from a separate price
            // field.
            double amount = getAmountForRide(ride);

            if (mode.contains("silver")) {
                silverCount++;
                silverTotal += amount;
            } else if (mode.contains("gold")) {
                goldCount++;
                goldTotal += amount;
            } else if (mode.contains("diamond")) {
                diamondCount++;
                diamondTotal += amount;
            }
        }

        // These ids must exist in activity_client_rides. findViewById returns null for an id that
        // is absent, and setText would then throw.
        TextView numberSilver     = findViewById(R.id.number_silver);
        TextView numberPaidSilver = findViewById(R.id.number_paid_silver);
        TextView numberGold       = findViewById(R.id.number_gold);
        TextView numberPaidGold   = findViewById(R.id.number_paid_gold);
        TextView numberDiamond    = findViewById(R.id.number_diamond);
        TextView numberPaidDiamond= findViewById(R.id.number_paid_diamond);

        numberSilver.setText(String.valueOf(silverCount));
        // String.format without a locale uses the default format locale, so 12.5 shows as "$12.50"
        // or "$12,50" depending on the device.
        numberPaidSilver.setText(String.format("$%.2f", silverTotal));

        numberGold.setText(String.valueOf(goldCount));
        numberPaidGold.setText(String.format("$%.2f", goldTotal));

        numberDiamond.setText(String.valueOf(diamondCount));
        numberPaidDiamond.setText(String.format("$%.2f", diamondTotal));
    }

    /**
     * Extracts the first number in the rideMode string as the amount.
     */
    private double getAmountForRide(Ride ride) {
        String mode = ride.getRideMode();
        if (mode == null) return 0;
        // Finds the first run of digits only. "Gold 25" gives 25.0, "Silver" gives 0, and "12.50"
        // gives 12, because the dot ends the run.
        Pattern pattern = Pattern.compile("(\\d+)");
        Matcher matcher = pattern.matcher(mode);
        if (matcher.find()) {
            try {
                return Double.parseDouble(matcher.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}

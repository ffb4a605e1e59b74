/*
 * Loads the saved driver's rides and balance from the backend and shows them on one screen. The
 * screen has a ride list, a per-day line chart for the current month split into Silver, Gold and
 * Diamond, and per-mode counts and totals. onCreate sets up the views and the Retrofit service
 * first, then starts both requests only when a driver ID is stored. The two calls are
 * asynchronous, may finish in either order and update separate views. A ride's mode is matched by
 * lower-cased substring, checked silver, then gold, then diamond. Paid totals come from the first
 * run of digits in the mode text.
 */
package com.selnelin.mreehbataxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.github.mikephil.charting.components.Legend;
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

public class Taxi_rides extends AppCompatActivity {

    private static final String TAG = "Taxi_rides";

    private BarChart barChart;
    private LineChart lineChart;   // For the line chart
    /**
     * Created in onCreate and filled only from the rides callback, with the same list the chart
     * and statistics use.
     */
    private RidesAdapter ridesAdapter;

    /**
     * Built in onCreate before fetchRides runs; fetchAndDisplayBalance creates its own local
     * instance instead of using this one.
     */
    private ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawing edge to edge puts content behind the system bars, which is why the insets
        // listener below pads the root view.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_taxi_rides);

        // (1) Adjust for system bars
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Padding by the system bar sizes keeps the content clear of the status and navigation
            // bars.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            // The insets are returned as they came, so they are passed on rather than consumed
            // here.
            return insets;
        });

        // (2) Click listeners for certain sections
        LinearLayout sectionOne = findViewById(R.id.section_one);
        LinearLayout sectionThree = findViewById(R.id.section_three);

        sectionOne.setOnClickListener(v -> {
            Intent intent = new Intent(Taxi_rides.this, Taxi_map.class);
            startActivity(intent);
        });

        sectionThree.setOnClickListener(v -> {
            Intent intent = new Intent(Taxi_rides.this, Taxi_profile.class);
            startActivity(intent);
        });

        // (3) RecyclerView for rides
        RecyclerView recyclerViewRides = findViewById(R.id.ridesRecyclerView);
        recyclerViewRides.setLayoutManager(new LinearLayoutManager(this));
        ridesAdapter = new RidesAdapter();
        recyclerViewRides.setAdapter(ridesAdapter);

        // (4) Line chart
        lineChart = findViewById(R.id.lineChart);

        // (5) Retrofit
        apiService = ApiClient.getClient().create(ApiService.class);

        // (6) Get driver ID from SharedPreferences and fetch data
        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        // With an empty-string default, a missing key and a stored empty value are handled the
        // same way by the check below.
        String driverId = prefs.getString("driver_id", "");

        if (driverId != null && !driverId.isEmpty()) {
            // Both requests run in the background; neither waits for the other.
            fetchRides(driverId);
            fetchAndDisplayBalance(driverId);
        } else {
            Toast.makeText(this, "No driver ID found", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchRides(String driverId) {
        Log.d(TAG, "fetchRides() for driverId: " + driverId);
        Call<List<Ride>> call = apiService.getDriverRides(driverId);
        call.enqueue(new Callback<List<Ride>>() {
            @Override
            public void onResponse(Call<List<Ride>> call, Response<List<Ride>> response) {
                // A success code with an empty body counts as a failure here and shows the HTTP
                // code in a toast.
                if (response.isSuccessful() && response.body() != null) {
                    List<Ride> ridesList = response.body();
                    Log.d(TAG, "Number of rides: " + ridesList.size());

                    // Set data in the RecyclerView
                    ridesAdapter.setData(ridesList);

                    // Create the line chart
                    setupLineChart(ridesList);

                    // Statistics
                    fillModeStatistics(ridesList);

                } else {
                    Toast.makeText(Taxi_rides.this, "Failed to get rides. Code: " +
                            response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Ride>> call, Throwable t) {
                // This path covers network and conversion errors; HTTP error codes arrive in
                // onResponse instead.
                Log.e(TAG, "Error fetching rides: " + t.getMessage());
                Toast.makeText(Taxi_rides.this, "Error fetching rides: " +
                        t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*******************************************************
     * LINE CHART for current month
     *******************************************************/
    private void setupLineChart(List<Ride> ridesList) {
        // Bail if chart is not present
        if (lineChart == null) return;

        // 1) Figure out current month
        Calendar cal = Calendar.getInstance();
        // Month is 0-based (January = 0), the same scale rideCal uses below. The year is compared
        // too, so a ride from this month in an earlier year is not counted.
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);

        // Sorted maps to store day->count for Silver, Gold, Diamond
        Map<Integer, Integer> silverMap = new TreeMap<>();
        Map<Integer, Integer> goldMap   = new TreeMap<>();
        Map<Integer, Integer> diamMap   = new TreeMap<>();

        // Builds day-of-month to ride-count maps, one per mode; the TreeMaps keep days in
        // ascending order.
        for (Ride ride : ridesList) {
            String endedAtStr = ride.getEndedAt();
            // Rides with no end time are skipped, so only ended rides reach the chart.
            if (endedAtStr == null || endedAtStr.isEmpty()) {
                continue;
            }

            // parseIsoDate returns null for text it cannot read, and such rides are dropped.
            Date rideDate = parseIsoDate(endedAtStr);
            if (rideDate == null) {
                continue;
            }

            // The calendar uses the default time zone, the same zone parseIsoDate reads the time
            // in, so month and day are local values.
            Calendar rideCal = Calendar.getInstance();
            rideCal.setTime(rideDate);

            int rideMonth = rideCal.get(Calendar.MONTH);
            int rideDay   = rideCal.get(Calendar.DAY_OF_MONTH);

            // Only count rides in the current month of the current year
            if (rideMonth != currentMonth || rideCal.get(Calendar.YEAR) != currentYear) continue;

            String rawMode = ride.getRideMode();
            if (rawMode == null) continue;
            String lower = rawMode.toLowerCase();

            // Checked in order, so a mode text containing both "silver" and "gold" is counted only
            // as Silver.
            if (lower.contains("silver")) {
                // Missing days start at 0. For example, two Silver rides ending on day 5 leave
                // silverMap as {5=2}.
                int val = silverMap.containsKey(rideDay) ? silverMap.get(rideDay) : 0;
                silverMap.put(rideDay, val + 1);
            } else if (lower.contains("gold")) {
                int val = goldMap.containsKey(rideDay) ? goldMap.get(rideDay) : 0;
                goldMap.put(rideDay, val + 1);
            } else if (lower.contains("diamond")) {
                int val = diamMap.containsKey(rideDay) ? diamMap.get(rideDay) : 0;
                diamMap.put(rideDay, val + 1);
            }
        }

        // 2) Build LineData

        // Days range from the earliest day found to the latest day found
        Set<Integer> daysSet = new TreeSet<>();
        // The union of days from all three modes sets the shared x range.
        daysSet.addAll(silverMap.keySet());
        daysSet.addAll(goldMap.keySet());
        daysSet.addAll(diamMap.keySet());

        // With no rides this month, the chart is cleared instead of keeping earlier data.
        if (daysSet.isEmpty()) {
            lineChart.clear();
            lineChart.invalidate();
            return;
        }

        int minDay = Collections.min(daysSet);
        int maxDay = Collections.max(daysSet);

        ArrayList<Entry> silverEntries = new ArrayList<>();
        ArrayList<Entry> goldEntries   = new ArrayList<>();
        ArrayList<Entry> diamondEntries= new ArrayList<>();

        // Gaps are filled with zeros so all three lines share the same x points. Example: Silver
        // rides on days 3 and 6 only give entries for days 3, 4, 5 and 6, with 0 on days 4 and 5.
        // Days outside minDay..maxDay are not drawn.
        for (int day = minDay; day <= maxDay; day++) {
            float silverVal = silverMap.containsKey(day) ? silverMap.get(day) : 0f;
            float goldVal   = goldMap.containsKey(day)   ? goldMap.get(day)   : 0f;
            float diamVal   = diamMap.containsKey(day)   ? diamMap.get(day)   : 0f;

            silverEntries.add(new Entry(day, silverVal));
            goldEntries.add(new Entry(day, goldVal));
            diamondEntries.add(new Entry(day, diamVal));
        }

        // 3) Create the datasets
        LineDataSet silverSet = new LineDataSet(silverEntries, "Silver");
        silverSet.setColor(Color.GRAY);
        silverSet.setCircleColor(Color.GRAY);
        silverSet.setLineWidth(2f);
        silverSet.setCircleRadius(3f);
        silverSet.setValueTextColor(Color.WHITE);

        LineDataSet goldSet = new LineDataSet(goldEntries, "Gold");
        goldSet.setColor(Color.rgb(255,215,0));
        goldSet.setCircleColor(Color.rgb(255,215,0));
        goldSet.setLineWidth(2f);
        goldSet.setCircleRadius(3f);
        goldSet.setValueTextColor(Color.WHITE);

        LineDataSet diamondSet = new LineDataSet(diamondEntries, "Diamond");
        // custom color
        diamondSet.setColor(Color.rgb(0,105,148));
        diamondSet.setCircleColor(Color.rgb(0,105,148));
        diamondSet.setLineWidth(2f);
        diamondSet.setCircleRadius(3f);
        diamondSet.setValueTextColor(Color.WHITE);

        // Combine into LineData
        LineData lineData = new LineData(silverSet, goldSet, diamondSet);
        // The order of the data sets given to LineData is also the legend order: Silver, Gold,
        // Diamond.
        lineChart.setData(lineData);

        // 4) Configure axes
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 stops labels from landing on fractional days; the formatter below
        // also cuts any fraction off.
        xAxis.setGranularity(1f);
        // The axis bounds match the filled day range, so the lines start and end at the chart
        // edges.
        xAxis.setAxisMinimum(minDay);
        xAxis.setAxisMaximum(maxDay);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // show day as integer
                return String.valueOf((int) value);
            }
        });

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setGranularity(1f);
        leftAxis.setTextColor(Color.WHITE);

        YAxis rightAxis = lineChart.getAxisRight();
        // Only the left axis shows ride counts.
        rightAxis.setEnabled(false);

        // white legend text
        Legend legend = lineChart.getLegend();
        legend.setTextColor(Color.WHITE);

        // 5) Title / Month name
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
        // The month name comes from the current date in the default locale, the same month the
        // filter above keeps.
        String monthName = sdf.format(cal.getTime());
        Description desc = new Description();
        desc.setText("Rides per Day (" + monthName + ")");
        desc.setTextColor(Color.WHITE);
        lineChart.setDescription(desc);

        // 6) Finally, refresh
        lineChart.invalidate();
    }

    /**
     * Cuts the fraction to at most three characters after the first dot, then reads the text as
     * local time with a strict pattern. Example: "…T10:15:30.123456+01:00" becomes
     * "…T10:15:30.123", so the offset is dropped. Text with no dot never matches the ".SSS" part,
     * so it throws and returns null.
     */
    private Date parseIsoDate(String raw) {
        if (raw == null) return null;
        try {
            // The date and time fields contain no dot, so the first dot starts the fractional
            // seconds.
            int dotIndex = raw.indexOf('.');
            if (dotIndex != -1) {
                int endIndex = dotIndex + 4; // keep up to 3 fractional digits
                if (endIndex > raw.length()) {
                    // A fraction shorter than three digits keeps its whole length instead of going
                    // out of bounds.
                    endIndex = raw.length();
                }
                raw = raw.substring(0, endIndex);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
            // them into the next unit.
            sdf.setLenient(false);
            return sdf.parse(raw);
        } catch (ParseException e) {
            e.printStackTrace();
            // Callers treat null as "skip this ride".
            return null;
        }
    }

    /*******************************************************
     * STATISTICS
     *******************************************************/
    private void fillModeStatistics(List<Ride> rides) {
        // Unlike the chart, this counts every fetched ride, whatever its date. Rides with no mode,
        // or a mode matching none of the three names, count toward nothing.
        double silverTotal = 0.0, goldTotal = 0.0, diamondTotal = 0.0;
        int silverCount = 0, goldCount = 0, diamondCount = 0;

        for (Ride ride : rides) {
            String rawMode = ride.getRideMode();
            if (rawMode == null) continue;
            String modeLower = rawMode.toLowerCase();

            // The amount is taken from the mode text itself, through getAmountForRide.
            double amount = getAmountForRide(ride);

            if (modeLower.contains("silver")) {
                silverCount++;
                silverTotal += amount;
            } else if (modeLower.contains("gold")) {
                goldCount++;
                goldTotal += amount;
            } else if (modeLower.contains("diamond")) {
                diamondCount++;
                diamondTotal += amount;
            }
        }

        // TextViews
        TextView tvSilver     = findViewById(R.id.number_silver);
        TextView tvSilverPaid = findViewById(R.id.number_paid_silver);

        TextView tvGold       = findViewById(R.id.number_gold);
        TextView tvGoldPaid   = findViewById(R.id.number_paid_gold);

        TextView tvDiamond    = findViewById(R.id.number_diamond);
        TextView tvDiamondPaid= findViewById(R.id.number_paid_diamond);

        // String.format uses the default locale, so the decimal mark can vary. Example: Silver
        // amounts 30 and 45 show "DH 75.00".
        tvSilver.setText(String.valueOf(silverCount));
        tvSilverPaid.setText(String.format("DH %.2f", silverTotal));

        tvGold.setText(String.valueOf(goldCount));
        tvGoldPaid.setText(String.format("DH %.2f", goldTotal));

        tvDiamond.setText(String.valueOf(diamondCount));
        tvDiamondPaid.setText(String.format("Dh %.2f", diamondTotal));
    }

    /**
     * getAmountForRide(...) extracts numeric value from rideMode (regex)
     */
    private double getAmountForRide(Ride ride) {
        String rawMode = ride.getRideMode();
        if (rawMode == null) return 0.0;

        // Only the first run of digits is used. Example: "Gold 45" gives 45.0, "12.50" gives 12.0
        // because the dot ends the run, and a mode with no digits gives 0.0.
        Pattern pat = Pattern.compile("(\\d+)");
        Matcher m = pat.matcher(rawMode);
        if (m.find()) {
            try {
                return Double.parseDouble(m.group(1));
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }
        return 0.0;
    }

    private void fetchAndDisplayBalance(String driverId) {
        // A fresh service is made here rather than reusing the field, so this call does not depend
        // on onCreate having set it.
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        apiService.getBalance(driverId).enqueue(new Callback<BalanceResponse>() {
            @Override
            public void onResponse(Call<BalanceResponse> call,
                                   Response<BalanceResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The balance is an int, so it is shown without decimals, unlike the mode
                    // totals.
                    int balanceVal = response.body().getBalance();
                    TextView tvBalance = findViewById(R.id.balanceAmount);
                    tvBalance.setText(balanceVal + " Dh");
                } else {
                    Toast.makeText(Taxi_rides.this,
                            "Could not fetch balance. Server error code: " + response.code(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BalanceResponse> call, Throwable t) {
                Toast.makeText(Taxi_rides.this,
                        "Failed to fetch balance: " + t.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}

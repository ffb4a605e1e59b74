/*
 * Feeds a RecyclerView from a list of Ride objects: setData swaps in a list and asks for a full
 * rebind, onCreateViewHolder inflates an item_ride row, and onBindViewHolder passes the Ride at
 * that position to the holder, which writes four labelled texts.
 */
package com.selnelin.mreehbataxi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RidesAdapter extends RecyclerView.Adapter<RidesAdapter.RideViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before any setData call.
     */
    private List<Ride> rideList = new ArrayList<>();

    /**
     * Stores the caller's list itself and needs it non-null, since getItemCount calls size on it.
     */
    public void setData(List<Ride> rideList) {
        this.rideList = rideList;
        notifyDataSetChanged();
    }

    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ride, parent, false);
        return new RideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RideViewHolder holder, int position) {
        holder.bind(rideList.get(position));
    }

    @Override
    public int getItemCount() {
        return rideList.size();
    }

    static class RideViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDestination, tvRideMode, tvRideTime, tvStatus;

        public RideViewHolder(View itemView) {
            super(itemView);
            tvDestination = itemView.findViewById(R.id.tvDestination);
            tvRideMode = itemView.findViewById(R.id.tvRideMode);
            tvRideTime = itemView.findViewById(R.id.tvRideTime);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }

        /**
         * A null getter value shows as the word null after its label, e.g. Status: null.
         */
        public void bind(Ride ride) {
            tvDestination.setText("Destination: " + ride.getDestination());
            tvRideMode.setText("Mode: " + ride.getRideMode());
            tvRideTime.setText("Time: " + ride.getRideTime());
            tvStatus.setText("Status: " + ride.getStatus());
        }
    }
}

/*
 * Binds session records to rows of active_sessions_item. setData replaces the adapter's own list
 * and refreshes every row. Each row shows four text fields of one SessionsActive. The removeItem
 * overloads delete by index or by object and refresh the whole list.
 */
package com.mitevan.view.Settings;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.utilities.Log;

import java.util.ArrayList;

public class ActiveSessionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The adapter's own list; callers' lists are copied in, never kept, so later changes to them
     * do not show here.
     */
    ArrayList<SessionsActive> sessions = new ArrayList<>();
    ActiveSessions context;
    ActiveSessions activeSessions;
    public ActiveSessionsAdapter(ActiveSessions activeSessions)
    {
        this.activeSessions = activeSessions;
        context = activeSessions;
    }

    /**
     * Copies element by element, so adding to or clearing the caller's list afterwards has no
     * effect. A null argument simply empties the adapter.
     */
    public void setData(ArrayList<SessionsActive> data)
    {
        sessions.clear();
        if (data!=null)
        {
            for (SessionsActive sessionInfo : data)
                sessions.add(sessionInfo);
        }
        // Refreshes every row, not just the ones that changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for its layout params but not attached, as RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.active_sessions_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The cast holds because onCreateViewHolder only ever creates this class's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;

        // Any failure while binding one row is logged and that row is left as it was, so scrolling
        // does not crash.
        try
        {
            SessionsActive sessionInfo = getItem(position);
            viewHolder.deviceModel.setText(sessionInfo.deviceModel);
            viewHolder.deviceName.setText(sessionInfo.deviceName);
            viewHolder.lastActive.setText(sessionInfo.lastActive);
            viewHolder.location.setText(sessionInfo.location);

        }
        catch (Exception exc)
        {
            Log.exception(exc);
        }

    }

    @Override
    public int getItemCount() {

        return sessions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatImageView osIcon;
        TextView  deviceModel, deviceName, lastActive, location;
        Button endSession;


        public ViewHolder(View itemView) {
            super(itemView);
            osIcon = itemView.findViewById(R.id.osIcon);
            deviceModel = itemView.findViewById(R.id.deviceModel);
            deviceName = itemView.findViewById(R.id.deviceName);
            lastActive = itemView.findViewById(R.id.lastActive);
            location = itemView.findViewById(R.id.location);
            endSession = itemView.findViewById(R.id.endSession);
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() minus one.
     */
    public SessionsActive getItem(int position) {
        return sessions.get(position);
    }

    public void removeItem(int position) {
        // The int parameter selects ArrayList.remove(int), which deletes by index and shifts later
        // items down.
        sessions.remove(position);
        notifyDataSetChanged();
    }


    public void removeItem(SessionsActive session) {
        // Deletes by equals; SessionsActive does not override it, so only this exact object
        // matches. Only the first occurrence is removed, and nothing happens if it is absent.
        sessions.remove(session);
        notifyDataSetChanged();
    }

    /**
     * A plain holder for one row's four display strings.
     */
    private class SessionsActive
    {
        String deviceModel;
        String deviceName;
        String lastActive;
        String location;

    }
}

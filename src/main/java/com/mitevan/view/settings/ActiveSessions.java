/*
 * Sets up the screen that lists active sessions. The layout's RecyclerView gets an
 * ActiveSessionsAdapter, and that adapter is kept in a public static field. The back key pops the
 * host's back stack.
 */
package com.mitevan.view.Settings;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitevan.R;
import com.mitevan.view.BaseFragment;

public class ActiveSessions extends BaseFragment implements View.OnClickListener
{
    RecyclerView recyclerActive;
    ImageView back;
    /**
     * Static, so it always points at the adapter of the most recently created view; each
     * onViewCreated replaces it.
     */
    public static ActiveSessionsAdapter adapter;
    View mainView;

    public ActiveSessions() {

    }

    public static ActiveSessions newInstance() {

        ActiveSessions activeSessions = new ActiveSessions();
        return activeSessions;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.active_sessions, null, false);
        return mainView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        InitializeView(view);

    }

    private void InitializeView(View view)
    {
        back = view.findViewById(R.id.back);
        back.setOnClickListener(this);
        recyclerActive = view.findViewById(R.id.recyclerActive);
        recyclerActive.setHasFixedSize(true);
        // Built with this fragment and starts with no sessions until setData is called on it.
        adapter = new ActiveSessionsAdapter(this);
        recyclerActive.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {


    }

    @Override
    public String getTagText() {
        return "ActiveSessions";
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the host treats the back press as handled.
        hostActivityInterface.popBackStack();
        return true;
    }
}

/*
 * Fragment listing the active conference calls. The list is loaded on a background thread and
 * handed to the adapter on the main thread through a Handler. While the view exists, the fragment
 * listens for conference-end events. Each such event reloads the list and, after a short delay,
 * leaves the screen if no calls remain. Tapping a row opens the details screen for that call's id.
 */
package com.mitevan.view.ConferenceCalls;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitevan.R;
import com.mitevan.model.Call;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;

public class ActiveConferenceCallsScreen extends BaseFragment implements View.OnClickListener, RecyclerViewActions, NotificationCenter.NotificationCenterDelegate{

    public static final String tag = "ActiveConferenceCallsScreen";

    AppCompatImageView back;
    /**
     * Created in onCreate, so it posts to the main thread. It delivers load results and the
     * delayed exit check.
     */
    Handler handler;

    RecyclerView activeConferences;
    ActiveConferenceCallsAdapter adapter;
    LinearLayoutManager layoutManager;

    ArrayList<Call> conferences = new ArrayList<>();

    GestureDetectorCompat gestureDetector;

    public static ActiveConferenceCallsScreen newInstance() {
        ActiveConferenceCallsScreen activeConferenceCallsScreen = new ActiveConferenceCallsScreen();
        return activeConferenceCallsScreen;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The observer is registered here and removed in onDestroyView, so events only arrive
        // while the view exists.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedConferenceEndEvent);

        return inflater.inflate(R.layout.active_conference_calls_screen, null, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedConferenceEndEvent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        back = (AppCompatImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);
        initializeRecyclerView(view);
    }

    public void exit() {
        // After 170 ms, conferences is read at run time, so the check sees whatever list the
        // latest finished reload assigned. The screen pops only if that list is empty.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (conferences.size() == 0)
                    onBackPressed();
            }
        }, 170);
    }

    public void initializeRecyclerView(View view) {
        activeConferences = (RecyclerView) view.findViewById(R.id.activeConferences);
        activeConferences.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        activeConferences.setLayoutManager(layoutManager);
        activeConferences.setItemAnimator(new DefaultItemAnimator());
        // The fragment is passed as the actions object; the adapter casts it to BaseFragment when
        // the join button is pressed.
        adapter = new ActiveConferenceCallsAdapter(getActivity(), this);
        activeConferences.setAdapter(adapter);
        setAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void listItemOnClick(View v, int position, boolean isPending) {
        // The position indexes this fragment's list. It matches the adapter's rows because both
        // were set from the same load on the main thread.
        Call conference = conferences.get(position);
        hostActivityInterface.addFragment(ConferenceCallDetailsScreen.newInstance(conference.callId), true, false);
    }

    @Override
    public boolean onLongClick(View v, int position) {

        // Long presses are not handled; returning false leaves them unconsumed.
        return false;
    }

    public void setAdapter() {
        // Skipped when the adapter has not been built yet or the fragment is not attached to an
        // activity.
        if (adapter != null && getActivity() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loaded here and assigned on the main thread, together with the adapter
                    // update, so listItemOnClick reads the same list the adapter shows.
                    final ArrayList<Call> loaded = Call.getActiveConferences();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            conferences = loaded;
                            adapter.setData(conferences);
                        }
                    });
                }
            }).start();

        }
    }

    @Override
    public String getTagText() {
        return tag;
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        hostActivityInterface.popBackStack(false);
        return true;
    }

    @Override
    public void didReceivedNotification(final int id, Object... args) {
            // The notification may arrive on any thread, so the reload and exit are posted to the
            // main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (id == NotificationCenter.didReceivedConferenceEndEvent) {
                        setAdapter();
                        exit();
                    }
                }
            });

    }
}

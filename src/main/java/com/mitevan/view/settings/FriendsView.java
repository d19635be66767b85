/*
 * Shows the signed-in user's number and a list of friends, and lets the user invite people or add
 * a friend. The shared FriendsViewModel is fetched in onCreate. onCreateView builds the views,
 * subscribes to the view model's friends LiveData, registers the view model for address book sync
 * notifications, and starts loading synced contacts. Each posted list replaces the local copy,
 * feeds the adapter and switches between the list and the empty placeholder. onDestroyView
 * unregisters the notification listener.
 */
package com.mitevan.view.settings;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitevan.R;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.common.base.BaseController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FriendsView extends BaseController {

    private RecyclerView friendsList;
    private FriendsViewModel viewModel;
    private FriendsAdapter adapter;
    /**
     * Holds the latest list delivered by the view model, which mixes contacts with a "" separator
     * entry; the add-friend sheet gets this reference.
     */
    private ArrayList<Object> friends = new ArrayList<>();
    private ScrollView friendsEmptyView;
    static final int INVITE_ACTION = 0;
    static final int CHAT_ACTION = 3;

    public static FriendsView newInstance() {
        return new FriendsView();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        viewModel = viewModelProvider().get(FriendsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        initView(view);
        initFriendsList(view);
        initListeners();
        viewModel.initListeners();
        viewModel.getAllSyncedFriends();
        return view;
    }

    @Override
    public void onDestroyView(View view) {
        super.onDestroyView(view);
        viewModel.removeListeners();
    }

    @Override
    protected int getLayout() {
        return R.layout.friends_screen;
    }

    private void initView(View view) {
        AppCompatImageView backButton = view.findViewById(R.id.friendscreen_backbutton);
        friendsEmptyView = view.findViewById(R.id.friendsEmptyView);
        TextView me = view.findViewById(R.id.me);
        // Strips every "sf" from the stored number and prefixes "+", so "sf441234" displays as
        // "+441234".
        me.setText("+".concat(UserProfile.loggedInAccount.userNumber.replace("sf", "")));
        CardView invite = view.findViewById(R.id.invite);
        CardView addFriend = view.findViewById(R.id.add_friend);
        backButton.setOnClickListener(view12 -> onBackPressed());
        invite.setOnClickListener(view1 -> inviteFriends());
        // The sheet shares this screen's view model, so a friend it adds is posted through the
        // same LiveData this screen observes.
        addFriend.setOnClickListener(view1 -> AddFriendBottomSheet.newInstance(viewModel, friends).show(getSupportFragmentManager(), ""));
    }

    private void initFriendsList(View view) {
        adapter = new FriendsAdapter();
        friendsList = view.findViewById(R.id.friendsList);
        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        friendsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        friendsList.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        friendsList.setItemAnimator(itemAnimator);
        friendsList.setAdapter(adapter);
    }

    private void initListeners() {
        // The observer is tied to this controller's lifecycle; a null value leaves the list and
        // visibility as they were.
        viewModel.getFriends().observe(this, friends -> {
            if (friends != null) {
                // Keeps the reference so a later click on add friend passes the current list to
                // the sheet.
                this.friends = friends;
                adapter.setData(friends);
                // An empty list shows the placeholder and hides the list; any entry, even the
                // separator alone, shows the list.
                if (friends.size() > 0) {
                    friendsEmptyView.setVisibility(View.GONE);
                    friendsList.setVisibility(View.VISIBLE);
                } else {
                    friendsEmptyView.setVisibility(View.VISIBLE);
                    friendsList.setVisibility(View.GONE);
                }
            }
        });
    }

    private void inviteFriends() {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Asks the package manager for every activity that accepts plain-text sends;
        // requireNonNull throws if the controller has no activity.
        List<ResolveInfo> resInfo = Objects.requireNonNull(getActivity()).getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : resInfo) {
            Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
            targetedShare.setType("text/plain");
            String packageName = info.activityInfo.packageName;
            // Skip this app's own share targets
            if (!packageName.toLowerCase().contains("blabla")) {
                // substring(2) drops the first two characters of the stored number before it goes
                // into the share text.
                targetedShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2)));
                targetedShare.setPackage(packageName);
                targetedShareIntents.add(targetedShare);
            }
        }
        // The first targeted intent becomes the chooser's main intent and the rest are passed as
        // initial intents; if no target is left, the plain share intent is offered.
        if (targetedShareIntents.isEmpty())
            targetedShareIntents.add(shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referals_share, UserProfile.loggedInAccount.userNumber.substring(2))));
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share Via");
        // The extra must be a Parcelable array; with one target left this array is empty and only
        // the main intent is offered.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        getActivity().startActivity(chooserIntent);
    }

}

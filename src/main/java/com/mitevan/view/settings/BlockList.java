/*
 * Shows the blocked contacts in a RecyclerView. When the view is created, init builds the list and
 * the adapter. Then Contact.getBlockedContacts() is read once and passed to the adapter only when
 * it returns at least one contact. Tapping a row stores that contact in selectedMember. Back, from
 * the button or the system, pops the host's back stack.
 */
package com.mitevan.view.Settings;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitevan.R;
import com.mitevan.model.Contact;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;

public class BlockList extends BaseFragment implements View.OnClickListener, RecyclerViewActions
{
    public static final String tag = "BlockList";
    int selectedNumber = 0;
    View item;
    /**
     * Set by listItemOnClick to the tapped row's contact; it stays null until the first tap.
     */
    public Contact selectedMember;
    String groupJid = "";
    RecyclerView list;
    LinearLayoutManager layoutManager;
    ImageView back;
    ConstraintLayout unblock;
    BlockListAdapter adapter;

    public static BlockList newInstance()
    {
        BlockList blockList = new BlockList();
        return blockList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
       return inflater.inflate(R.layout.block_list, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // init must come before the data load below, because it creates the adapter that receives
        // the contacts.
        init(view);
        initialize(view);

        ArrayList<Contact> blockedContacts = Contact.getBlockedContacts();
        // With an empty result the adapter is left as init created it, and setData is not called.
        if(blockedContacts.size()>0)
        {
            adapter.setData(blockedContacts);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void listItemOnClick(View v, int position, boolean isPending)
    {
        // Only records the choice; no other screen state changes on a tap.
        selectedMember = adapter.getItem(position);
    }

    @Override
    public boolean onLongClick(View view, int position) {
        // Returns false for every position.
        return false;
    }

    public void init(View view)
    {
        back = view.findViewById(R.id.back);
        back.setOnClickListener(this);

        list = view.findViewById(R.id.recyclerBlock);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        // The adapter keeps this fragment as its RecyclerViewActions, through which row taps reach
        // listItemOnClick.
        adapter = new BlockListAdapter(this);

        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public String getTagText() {
        return "BlockList";
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed() {
        hostActivityInterface.popBackStack(false);
        return true;
    }
    private void initialize(View view)
    {
        // Inflated with no parent, so this view is kept in item but never added to the screen.
        item =  getActivity().getLayoutInflater().inflate(R.layout.block_list_item, null);


    }
}

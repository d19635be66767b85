/*
 * Lists the contacts on the privacy exception list, sorted by name. Each onResume reads the list
 * from PrivacyController on a new thread and sorts it there. The handler then posts the update
 * back to the main thread, so the adapter is only touched there and the list is fresh after
 * returning from another screen. The add button first sets the selected flag on all contacts held
 * by ContactsController, true only for those already on the exception list. It then opens
 * BroadCastFragment on top.
 */
package com.mitevan.view.Settings;

import android.os.Bundle;
import android.os.Handler;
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
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.PrivacyController;
import com.mitevan.data.room.model.Contact;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BroadCast.BroadCastFragment;
import com.mitevan.view.RecyclerViewActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExceptionList extends BaseFragment implements View.OnClickListener, RecyclerViewActions
{
    public static final String tag = "BlockList";
    int selectedNumber = 0;
    View item;
    public Contact selectedMember;
    String groupJid = "";
    RecyclerView list;
    LinearLayoutManager layoutManager;
    ImageView back;
    ConstraintLayout remove;
    ImageView add;
    ExceptionListAdapter adapter;
    /**
     * Null until the first background load in onResume finishes; replaced on every resume.
     */
    ArrayList<Contact> exceptionContacts;
    Handler handler;

    public static ExceptionList newInstance()
    {
        ExceptionList exceptionList = new ExceptionList();
        return exceptionList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so it is bound to the main looper and runs
        // posted work on the UI thread.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.exception_list, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        init(view);
        initialize(view);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The fetch and sort run off the UI thread; a new thread is started on each resume.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                exceptionContacts = PrivacyController.getInstance().getExceptionList();
                // Sorts the returned list in place by name, ignoring case. For example, "bob",
                // "Alice" and "carl" come out as Alice, bob, carl.
                Collections.sort(exceptionContacts, new Comparator<Contact>()
                {
                    public int compare(Contact a, Contact b)
                    {
                        int val = a.getName().compareToIgnoreCase(b.getName());
                        return val;
                    }
                });

                // Passes the sorted list back to the main thread, where the adapter and
                // RecyclerView may be changed.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        adapter.setData(exceptionContacts);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    @Override
    public void listItemOnClick(View v, int position, boolean isPending)
    {
        selectedMember = adapter.getItem(position);

    }

    @Override
    public boolean onLongClick(View view, int position)
    {
        return false;
    }

    public void init(View view)
    {
        back = view.findViewById(R.id.back);
        back.setOnClickListener(this);
        add = view.findViewById(R.id.add);
        add.setOnClickListener(this);
        list = view.findViewById(R.id.recyclerException);
        list.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());

        adapter = new ExceptionListAdapter(this);

        list.setAdapter(adapter);
        // Runs before the first onResume load, so exceptionContacts is usually still null here.
        adapter.setData(exceptionContacts);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.add:
                // Marks the contacts before BroadCastFragment opens, so it sees which ones are
                // already exceptions.
                filterUnSelectedContacts();
                hostActivityInterface.addFragment(BroadCastFragment.newInstance(5), true, false);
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
        item =  getActivity().getLayoutInflater().inflate(R.layout.exception_list_item, null);


    }

    /**
     * Returns nothing and changes only the selected flags. The list is a new ArrayList, but its
     * elements are the same Contact objects that ContactsController holds, so the flags stay set
     * on them. For example, with contacts A, B and C and an exception list holding only B's jid, A
     * and C end up false and B true.
     */
    public void filterUnSelectedContacts()
    {
        ArrayList<Contact> contacts = new ArrayList<>(ContactsController.getInstance().blablaContacts.values());

        ArrayList<Contact> exceptionList = PrivacyController.getInstance().getExceptionList();
        for(int i=0; i<contacts.size(); i++)
        {
            // Reset first, so a contact flagged earlier but no longer an exception ends up
            // unselected.
            contacts.get(i).selected = false;
            for(int j=0; j<exceptionList.size(); j++)
            {
                // Matches by jid, not by object, because the exception list and the controller
                // hold separate Contact objects.
                if(exceptionList.get(j).jid.equals(contacts.get(i).jid))
                {
                    contacts.get(i).selected = true;
                    // One match is enough, so the inner search stops at the first jid that
                    // matches.
                    break;
                }
            }
        }

    }

}

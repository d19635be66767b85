package com.mitevan.view.common.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerExtensions {
    /**
     * By default the adapter gets a fresh empty list. Pass your own list to share it.
     * setUpView runs with the row view as receiver (or as its first parameter) and the item.
     */
    fun <ITEM : AbstractItemViewEntity> RecyclerView.setUp(
            list: MutableList<ITEM> = ArrayList(),
            setUpView: View.(ITEM) -> Unit,
            onItemClicked: (ITEM) -> Unit = {},
            linearLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)): MasterAdapter<ITEM> {
        layoutManager = linearLayoutManager

        // Change content through the returned adapter so the view is notified.
        val adapter = MasterAdapter(items = list, bindHolder = setUpView, itemClick = onItemClicked)
        this.adapter = adapter

        return adapter
    }

    /**
     * The same set-up for callers that pass the recycler view as the first argument.
     */
    @JvmName("setUpRecyclerView")
    fun <ITEM : AbstractItemViewEntity> setUp(
            recyclerView: RecyclerView,
            list: MutableList<ITEM> = ArrayList(),
            setUpView: View.(ITEM) -> Unit,
            onItemClicked: (ITEM) -> Unit = {},
            linearLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(recyclerView.context)): MasterAdapter<ITEM> {
        return recyclerView.setUp(list, setUpView, onItemClicked, linearLayoutManager)
    }
}

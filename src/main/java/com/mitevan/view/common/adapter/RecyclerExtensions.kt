package com.mitevan.view.common.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object RecyclerExtensions {
    /**
     * By default the adapter gets a fresh empty list. Pass your own list to share it.
     */
    fun <ITEM : AbstractItemViewEntity> RecyclerView.setUp(
            items: MutableList<ITEM> = ArrayList(),
            bindHolder: (View, ITEM) -> Unit,
            itemClick: (ITEM) -> Unit = {},
            manager: RecyclerView.LayoutManager = LinearLayoutManager(context)): MasterAdapter<ITEM> {
        layoutManager = manager

        // Change content through the returned adapter so the view is notified.
        val adapter = MasterAdapter(items = items, bindHolder = bindHolder, itemClick = itemClick)
        this.adapter = adapter

        return adapter
    }
}

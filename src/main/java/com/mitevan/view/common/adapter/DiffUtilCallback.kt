/*
 * Gives DiffUtil two fixed lists and judges both identity and content by equals, so an item whose
 * fields changed is reported as a removal plus an insertion, not as a change in place.
 */
package com.mitevan.view.common.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares the adapter's current list with the new one. The entities are data classes, so two
 * rows are the same row, with the same content, when they are equal.
 */
class DiffUtilCallback<ITEM : AbstractItemViewEntity>(
        private val oldList: List<ITEM>,
        private val newList: List<ITEM>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}

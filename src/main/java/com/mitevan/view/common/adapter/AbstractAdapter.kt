/*
 * RecyclerView adapter over a caller-supplied mutable list whose items each name their own layout
 * resource. That resource ID doubles as the view type, so onCreateViewHolder inflates it directly.
 * Subclasses supply bind to fill a row and onItemClick to handle taps. update diffs the new items
 * against the current ones and then replaces the list's contents in place. add and remove change
 * the list and post the matching notifications.
 */
package com.mitevan.view.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * The list is kept by reference, so the caller shares its contents. Changes made to it outside
 * add, remove and update are not announced to the RecyclerView.
 */
abstract class AbstractAdapter<ITEM : AbstractItemViewEntity>(private var itemList: MutableList<ITEM>) : RecyclerView.Adapter<AbstractAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = itemList.size

    override fun getItemViewType(position: Int): Int {
        return itemList[position].layResId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(inflate(parent, viewType)).apply {
            itemView.setOnClickListener {
                // Read at click time so the listener, set once per holder, follows rebinding. The
                // position is NO_POSITION while a removal or layout is pending.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClick(itemView = itemView, position = position)
            }
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = itemList[position]
        bind(view = holder.itemView, item = item)
    }

    protected abstract fun bind(view: View, item: ITEM)
    protected abstract fun onItemClick(itemView: View, position: Int)

    fun update(items: List<ITEM>) {
        // The diff is calculated synchronously against itemList before it is cleared. clear and
        // addAll keep the same list object, so anyone sharing it sees the new items.
        DiffUtil.calculateDiff(DiffUtilCallback(itemList, items)).dispatchUpdatesTo(this)
        itemList.clear()
        itemList.addAll(items)
    }

    fun add(item: ITEM) {
        itemList.add(item)
        // The new item sits at the last index.
        notifyItemInserted(itemList.size - 1)
    }

    fun remove(position: Int) {
        // An out-of-range position throws from removeAt before any notification is sent.
        itemList.removeAt(position)
        notifyItemRemoved(position)
    }

    fun inflate(parent: ViewGroup, layoutRes: Int, attachToRoot: Boolean = false): View {
        return LayoutInflater.from(parent.context).inflate(layoutRes, parent, attachToRoot)
    }
}

/*
 * Concrete adapter that delegates row binding and clicks to lambdas and supplies fast-scroll
 * section labels. A contact row is labelled with the first character of its contact name, a
 * country-rate row with the first character of its country name, and any other row gets an empty
 * label.
 */
package com.mitevan.view.common.adapter

import android.view.View
import com.mitevan.view.buycredit.payasyougo.countriesrates.CountryRatesViewEntity
import com.mitevan.view.contactscreen.ContactsViewModel.ContactItemViewEntity
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

class MasterAdapter<ITEM : AbstractItemViewEntity>(
        private val items: MutableList<ITEM>,
        private val bindHolder: (View, ITEM) -> Unit,
        private val itemClick: (ITEM) -> Unit = { _: ITEM -> })
    : AbstractAdapter<ITEM>(items), FastScrollRecyclerView.SectionedAdapter {

    override fun getSectionName(position: Int): String {
         val item = items[position]
         if(item is ContactItemViewEntity) {
                 when(item.itemType) {
                     // Other contact item types, and contacts with a null name, get "". A non-null
                     // name must be non-empty, since substring(0, 1) needs one character.
                     ContactItemViewEntity.ContactListItemType.CONTACT_ITEM -> return item.contactName?.substring(0, 1) ?: ""
                     else -> return ""
                 }
         } else if(item is CountryRatesViewEntity) {
             // The same one-character precondition applies to countryName().
             return item.countryName().substring(0, 1)
         }
         return ""
    }

    override fun bind(view: View, item: ITEM) {
        bindHolder(view, item)
    }

    override fun onItemClick(itemView: View, position: Int) {
        // items is the same list held by AbstractAdapter, so the clicked position maps to the
        // bound item.
        itemClick(items[position])
    }
}

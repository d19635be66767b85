/*
 * A bottom sheet with a fixed layout and no data of its own. onCreateView inflates the layout
 * without attaching it to the container, because the fragment attaches it itself, and connects the
 * close icon to dismiss.
 */
package com.mitevan.view.freecredit.torro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.mitevan.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The free-credit offers sheet, opened from FreeCreditScreen's "get offers" button. Its offers
 * come from the OfferToro offer wall, a service that can't be reached here, so the sheet shows
 * that no offers are available; the close icon dismisses it.
 */
class OffersBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.offers_bottom_sheet, container, false).apply {
            findViewById<ImageView>(R.id.close_icon).setOnClickListener { dismiss() }
        }
}

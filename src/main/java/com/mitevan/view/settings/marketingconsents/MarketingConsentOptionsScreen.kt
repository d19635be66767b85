/*
 * Settings screen that shows marketing consent switches and communication-channel checkboxes,
 * backed by MarketingConsentViewModel. onCreateView subscribes to the view model's data and state
 * LiveData: data updates set the widgets, and state updates drive a progress dialog, leaving the
 * screen or an error alert. onAttach then wires the widgets back to the view model, so every
 * toggle reports to it, and the Update button submits only when there are changes and a channel is
 * chosen. Back navigation, by toolbar or by system back, asks for confirmation while unsaved
 * changes exist.
 */
package com.mitevan.view.settings.marketingconsents

import android.app.ProgressDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mitevan.R
import com.mitevan.utilities.ConfirmationDialog
import com.mitevan.view.AlertOkDialog
import com.mitevan.view.common.base.BaseController

class MarketingConsentOptionsScreen : BaseController() {


	lateinit var viewModel: MarketingConsentViewModel
	private var dialog: ProgressDialog? = null


	override val layout: Int get() {
		return R.layout.marketing_consent_options_screen
	}

	private fun updateState(marketingConsentStateHolder: MarketingConsentStateHolder) {
		val showloading = marketingConsentStateHolder.showLoading
		// Loading false dismisses the dialog if one is showing; loading true opens a new
		// indeterminate dialog that cannot be cancelled.
		if (!showloading) {
			if (null != dialog && dialog!!.isShowing) {
				dialog!!.dismiss()
			}
		} else {
			dialog = ProgressDialog.show(activity, "",
				getString(R.string.loading_please_wait), true, false)
		}
		// A successful change closes this screen; otherwise a non-empty exception message is shown
		// in an alert.
		if(marketingConsentStateHolder.marketingConsentChanged)
		{
			router.popCurrentController()
		}
		else if(marketingConsentStateHolder.exceptionMessage.isNotEmpty())
		{
			val alertDialog = AlertOkDialog.Builder().context(activity)
				.titleText(getString(R.string.transaction_failed))
				.messageText(marketingConsentStateHolder.exceptionMessage)
				.alertType(1)
				.build()
			alertDialog.show()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
		val view = super.onCreateView(inflater, container)
		viewModel = viewModelProvider().get(MarketingConsentViewModel::class.java)
		// The inflated view is captured, so each data update writes into these same widgets.
		viewModel.getLiveData().observe(this) { dataHolder -> updateData(dataHolder, view)}
		viewModel.getStateData().observe(this) { stateHolder ->updateState(stateHolder) }
		return view
	}

	/**
	 * Once setListener has run, setting isChecked here also fires the checked-change listeners
	 * whenever the state differs, which passes the value back to the view model.
	 */
	private fun updateData(dataHolder: MarketingConsentDataHolder, view: View) {
		view.findViewById<Switch>(R.id.passToUpdatesToggle)
			.isChecked = dataHolder.promotionsSettings.subscribeToBlabla
		view.findViewById<Switch>(R.id.otherProductsToggle)
			.isChecked = dataHolder.promotionsSettings.subscribeToOurProducts
		view.findViewById<CheckBox>(R.id.emailCheckBox)
			.isChecked = dataHolder.promotionsSettings.emailSelected
		view.findViewById<CheckBox>(R.id.textCheckBox)
			.isChecked = dataHolder.promotionsSettings.textMessageSelected
		view.findViewById<CheckBox>(R.id.pushCheckBox)
			.isChecked = dataHolder.promotionsSettings.pushNotificationSelected
		if (!dataHolder.hideLayout){
			view.findViewById<ConstraintLayout>(R.id.communication_layout)
				.visibility = View.VISIBLE
		}else{
			// INVISIBLE hides the section but keeps its space, and the three channel checkboxes
			// are cleared while it is hidden.
			view.findViewById<ConstraintLayout>(R.id.communication_layout)
				.visibility = View.INVISIBLE
			view.findViewById<CheckBox>(R.id.emailCheckBox)
				.isChecked = false
			view.findViewById<CheckBox>(R.id.textCheckBox)
				.isChecked = false
			view.findViewById<CheckBox>(R.id.pushCheckBox)
				.isChecked = false
		}
	}


	override fun onAttach(view: View) {
		super.onAttach(view)
		initToolBar(view)
		setListener(view)
	}

	private fun initToolBar(view: View) {
		val back = view.findViewById<ImageView>(R.id.back)
		back.setOnClickListener { goBack() }
	}

	private fun goBack() {
		if (!viewModel.thereIsNoChanges()) {
			showDialog()
		} else {
			onBackPressed()
		}
	}

	/**
	 * Returning true consumes the system back press while the confirmation dialog decides; with no
	 * changes, the base handling runs.
	 */
	override fun handleBack(): Boolean {
		if (!viewModel.thereIsNoChanges()) {
			showDialog()
			return true
		}
		return super.handleBack()
	}

	private fun setListener(view: View) {
		view.findViewById<CardView>(R.id.update).setOnClickListener {
			//update something if needed
			if(viewModel.thereIsNoChanges())
			{
				activity?.let{ toast ->
					Toast.makeText(toast,toast.getString(R.string.no_change),Toast.LENGTH_SHORT).show()
				}
				return@setOnClickListener
			}
			// The update is sent only when wayOfCommunicationSelected returns true; otherwise a
			// toast asks the user to pick a channel.
			if( viewModel.wayOfCommunicationSelected())
			{
				viewModel.updateMarketingConsent()
			}else{
				activity?.let{ toast ->
					Toast.makeText(toast,toast.getString(R.string.select_one_communication),Toast.LENGTH_SHORT).show()
				}
			}
		}

		view.findViewById<Switch>(R.id.passToUpdatesToggle).setOnCheckedChangeListener { _, isChecked ->
			viewModel.updateBlablaMarketingConsent(isChecked)
		}

		view.findViewById<Switch>(R.id.otherProductsToggle).setOnCheckedChangeListener { _, isChecked ->
			viewModel.updateOthersMarketingConsent(isChecked)
		}
		view.findViewById<CheckBox>(R.id.emailCheckBox)
			.setOnCheckedChangeListener { _, isChecked ->
				viewModel.updateNotifyByMail(isChecked)
			}
		view.findViewById<CheckBox>(R.id.textCheckBox)
			.setOnCheckedChangeListener { _, isChecked ->
				viewModel.updateNotifyByTextMessage( isChecked)
			}
		view.findViewById<CheckBox>(R.id.pushCheckBox)
			.setOnCheckedChangeListener { _, isChecked ->
				viewModel.updateNotifyByPushNotification(isChecked)
			}

	}

	private fun showDialog() {
		// Without an attached activity no dialog can be built, so the back press is ignored.
		val localactivity = activity ?: return
		val dialog = ConfirmationDialog()
		dialog.setTitleText(localactivity.getString(R.string.bottom_back_title))
		dialog.setMessageText(localactivity.getString(R.string.bottom_back_text))
		dialog.setNegativeText(localactivity.getString(R.string.stay_button))
		dialog.setPositiveText(localactivity.getString(R.string.bottom_back_title))
		dialog.setLayoutId(R.layout.confirmation_bottom_sheet)
		// Confirming leaves the screen without submitting the changes; the negative button only
		// closes the sheet.
		dialog.setOnPositive {
			onBackPressed()
			dialog.dismiss()
		}
		dialog.setOnNegative { dialog.dismiss() }
		dialog.showDialog(localactivity as AppCompatActivity)
	}


}

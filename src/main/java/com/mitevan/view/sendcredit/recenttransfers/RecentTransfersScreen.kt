/*
 * Shows the user's recent credit transfers in a list, with the current balance in the toolbar, and
 * lets them start a new transfer or act on a past one. On each attach it wires the send button,
 * asks the view model for recent transactions and observes its loading state and data holder. It
 * then sets up the toolbar, balance and list. listItemOnClick takes a row position and opens a
 * bottom sheet to resend or delete that transfer; deleting asks for confirmation, removes the
 * transaction, fetches the list again and closes the sheet. Balance updates arrive through
 * NotificationCenter, registered in onCreate and removed in onDestroy.
 */
package com.mitevan.view.sendcredit.recenttransfers

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mitevan.R
import com.mitevan.controller.ContactsController
import com.mitevan.data.room.model.Transaction
import com.mitevan.utilities.AndroidUtilities
import com.mitevan.utilities.CollectLogs
import com.mitevan.utilities.Log
import com.mitevan.utilities.NotificationCenter
import com.mitevan.view.AlertPositiveNegativeDialog
import com.mitevan.view.BlaBlaHome
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController
import com.mitevan.view.homescreen.HomeScreen
import com.mitevan.view.sendcredit.SendCreditBottomSheet
import com.mitevan.view.sendcredit.SendCreditScreen
import com.bluelinelabs.conductor.Controller

class RecentTransfersScreen(bundle: Bundle? = null) : BaseController(bundle), NotificationCenter.NotificationCenterDelegate {

    /**
     * A new sheet is assigned on every row tap, and the delete confirmation dismisses whichever
     * sheet was assigned last; reading it before any tap throws because it is lateinit.
     */
    private lateinit var sendCreditBottomSheet: SendCreditBottomSheet
    private lateinit var sendCreditViewModel: RecentTransfersViewModel
    /**
     * Null until initializeRecyclerView runs, and the ?. calls on it do nothing while it is null.
     */
    private var adapter: TransfersAdapter? = null

    override val layout: Int = R.layout.recent_transfers

    fun openReport(transaction: Transaction){
        if (activity!=null){
            // The intent built by CollectLogs is started from the host activity with request code
            // 0.
            activity?.startActivityForResult(CollectLogs.reportTransaction(activity, transaction),0)
        }
    }

    override fun onCreate() {
        super.onCreate()
        sendCreditViewModel = viewModelProvider().get(RecentTransfersViewModel::class.java)
        // With RETAIN_DETACH, Conductor keeps the view when the controller detaches, so onAttach
        // sees the same view again and initView runs on it again.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
        // The balance that the view model asks for arrives later; the toolbar shows it then.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.balanceUpdated)
    }

    override fun didReceivedNotification(id: Int, vararg args: Any?) {
        if (id == NotificationCenter.balanceUpdated) {
            // The balance text is only refreshed while a view exists; otherwise the notification
            // is ignored.
            view?.let { setBalance(it) }
        }
    }

    override fun onDestroy() {
        // Unregister before super so the NotificationCenter singleton stops calling this
        // controller once it is destroyed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.balanceUpdated)
        super.onDestroy()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // This runs on every attach, so the fetch, the observers, the listeners and a new adapter
        // are set up again each time.
        initView(view)
    }

    private fun initView(rootView : View){
        rootView.findViewById<TextView>(R.id.send_credit_button).setOnClickListener {
            startScreen(SendCreditScreen(), AnimationType.Vertical)
        }
        observe(rootView)
        initToolbar(rootView)
        setBalance(rootView)
        initializeRecyclerView(rootView)
    }

    private fun initToolbar(rootView : View){
        rootView.findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.send_credit)
        rootView.findViewById<ImageView>(R.id.open_menu).setOnClickListener {
            // The drawer opens only when the host's selected fragment is a HomeScreen; otherwise
            // the tap does nothing, and the cast throws if the parent activity is not a
            // BlaBlaHome.
            if ((parentActivity as BlaBlaHome).selectedFragment != null && (parentActivity as BlaBlaHome).selectedFragment is HomeScreen)
                ((parentActivity as BlaBlaHome).selectedFragment as HomeScreen).openDrawer()
        }
    }

    private fun observe(rootView: View) {
        // The fetch is requested first, and its results reach the UI only through the two LiveData
        // holders observed below.
        sendCreditViewModel.getRecentTransactions()
        sendCreditViewModel.stateHolder.observe(this, Observer {
            updateUiState(rootView, it)
        })
        sendCreditViewModel.getDataHolder().observe(this) {
            updateUi(rootView, it)
        }
    }

    private fun updateUi(rootView: View, dataHolder: RecentTransfersViewModel.DataHolder?){
        dataHolder?.let{
            // A null or empty list hides the list and its title and shows the empty view, but the
            // adapter keeps whatever data it had before.
            if(!it.transfersList.isNullOrEmpty()){
                rootView.findViewById<RecyclerView>(R.id.transfersList).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.recent_transactions_title).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.empty_view).visibility = View.GONE
                adapter?.setData(it.transfersList)
            }else{
                rootView.findViewById<RecyclerView>(R.id.transfersList).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.recent_transactions_title).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.empty_view).visibility = View.VISIBLE
            }
        }
    }

    private fun updateUiState(rootView: View, sendCreditStateHolder: RecentTransfersViewModel.StateHolder){
        // A loading value of null counts as not loading, because only an explicit true shows the
        // progress bar.
        if(sendCreditStateHolder.loading == true){
            rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }else{
            rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    private fun setBalance(rootView : View) {
        rootView.findViewById<TextView>(R.id.toolbar_credit).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.toolbar_credit).text =
            getString(R.string.credit_title, AndroidUtilities.getFormattedBalance())
    }

    private fun initializeRecyclerView(rootView: View){
        rootView.findViewById<RecyclerView>(R.id.transfersList).setHasFixedSize(true)
        val manager = LinearLayoutManager(activity as Context?)
        rootView.findViewById<RecyclerView>(R.id.transfersList).layoutManager = manager
        rootView.findViewById<RecyclerView>(R.id.transfersList).itemAnimator = DefaultItemAnimator()
        adapter = TransfersAdapter(this)
        rootView.findViewById<RecyclerView>(R.id.transfersList).adapter = adapter
    }

    fun listItemOnClick(position : Int){
        // Any exception thrown while looking up the item or building the sheet is logged instead
        // of reaching the caller.
        try {
            adapter?.let {
                val item: Transaction = it.getItem(position)
                startSendCreditBottomSheet(item)
            }
        } catch (e: Exception) {
            Log.exception(e)
        }
    }

    private fun startSendCreditBottomSheet(transaction: Transaction) {
        sendCreditBottomSheet = SendCreditBottomSheet()
        // The contact shown in the sheet is looked up by the transfer's beneficiary in the
        // contacts controller's local array.
        sendCreditBottomSheet.setContact(
            ContactsController.getInstance().getContactFromLocalArray(
                transaction.beneficiary
            )
        )
        sendCreditBottomSheet.setSendCredit{
            // The send action opens SendCreditScreen with the old beneficiary and amount passed to
            // newInstance.
            startScreen(
                SendCreditScreen.newInstance(
                    transaction.beneficiary, transaction.amount
                ), AnimationType.Horizontal
            )
        }
        sendCreditBottomSheet.setDeleteClicked{openDialogConfirmation(transaction)}
        // The sheet is shown with an empty fragment tag.
        sendCreditBottomSheet.show((activity as AppCompatActivity).supportFragmentManager, "")
    }

    private fun openDialogConfirmation(transaction: Transaction) {
        val alertPositiveNegativeDialog = AlertPositiveNegativeDialog.Builder()
            .context(activity as Context?)
            .positive(activity?.getString(R.string.ok))
            .negative(activity?.getString(R.string.cancel))
            .titleText(activity?.getString(R.string.confirmation))
            .messageText(activity?.getString(R.string.delete_transaction))
            .positiveListener {
                // The steps run in this order: the transaction is deleted, the list is fetched
                // again so the removal appears, and then the sheet that led here is dismissed.
                transaction.delete()
                sendCreditViewModel.getRecentTransactions()
                sendCreditBottomSheet.dismiss()
            }
            .negativeListener { }
            .alertType(0)
            .build()
        alertPositiveNegativeDialog.show()
    }
}

/*
 * Lets the user type or pick a phone number, then turns it into the country, operator and product
 * list that TopupFragment receives, through a chain of asynchronous lookups. onCreate starts a
 * countries fetch on a worker thread. Each result comes back as a NotificationCenter broadcast,
 * and didReceivedNotification reposts it to the handler made in onCreate. Tapping Done, or the
 * arrival of the countries when newInstance was given a number, calls startProcess, which matches
 * the longest country code and requests operators. The operators result matches the longest
 * operator code and requests products, and the products result opens TopupFragment, with every
 * step reading and filling the one transactionData.
 */
package com.mitevan.view.wallet.topup;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mitevan.R;
import com.mitevan.controller.AddressBookController;
import com.mitevan.controller.WebserviceController;
import com.mitevan.data.api.model.Country;
import com.mitevan.data.api.model.Operator;
import com.mitevan.data.api.model.Product;
import com.mitevan.data.room.model.AddressBookContact;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.utilities.BlaBlaPreferences;
import com.mitevan.utilities.ConnectionDetector;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.view.AlertOkDialog;
import com.mitevan.view.AlertPositiveNegativeDialog;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.common.base.BaseController;
import com.mitevan.view.contactscreen.ContactCellEntityMapper;
import com.mitevan.view.contactscreen.ContactsScreen;
import com.mitevan.view.wallet.TransactionData;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

public class TopUpEnterNumberFragment extends BaseController implements View.OnClickListener, NotificationCenter.NotificationCenterDelegate, AlertPositiveNegativeDialog.PositiveListener, AlertPositiveNegativeDialog.NegativeListener, AlertOkDialog.PositiveListener, TextWatcher{

    private EditText phone;
    /**
     * Shared by every lookup step, both from the worker thread in startProcess and from the
     * handler callbacks, and handed to the next screen. startProcess resets its country, operator,
     * codes and lists before each new lookup.
     */
    private final TransactionData transactionData = new TransactionData();
    private boolean processTopUp = false;
    /**
     * Empty until the first successful countries broadcast; while it is empty, startProcess only
     * closes the progress dialog and returns.
     */
    private ArrayList<Country> countries = new ArrayList<>();
    private ArrayList<Operator> operators = new ArrayList<>();
    /**
     * True when newInstance was given a non-empty number; the arrival of the countries then starts
     * the lookup without waiting for Done.
     */
    private boolean predeterminedContact = false;
    /**
     * Shown while a lookup runs; the final and failure steps of the chain, and onDetach, dismiss
     * it if it is still showing.
     */
    private ProgressDialog dialog;
    /**
     * Created in onCreate on the thread that runs it; broadcasts and delayed UI work are posted
     * through it.
     */
    private Handler handler;

    public TopUpEnterNumberFragment(Bundle args) {
        super(args);
    }

    /**
     * The number is stored under the key that onCreate reads. An empty string means the user will
     * type the number, and a null makes onCreate throw through requireNonNull.
     */
    public static TopUpEnterNumberFragment newInstance(String phone){
        Bundle args = new Bundle();
        args.putString("predeterminedContact", phone);
        return new TopUpEnterNumberFragment(args);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        getCountries();
        // Both the shared address book contact and transactionData.contact start from the passed
        // number, so startProcess keeps that contact while the field still holds the same digits.
        getAddressBookContact().phoneNumber = Objects.requireNonNull(getArgs().getString("predeterminedContact"));
        transactionData.contact.phoneNumber = Objects.requireNonNull(getArgs().getString("predeterminedContact"));
        predeterminedContact = !(transactionData.contact.phoneNumber.isEmpty());
        // The progress dialog appears at once, but the lookup itself waits for the countries,
        // since startProcess needs them.
        if(predeterminedContact){
            processTopUp = true;
            if(getActivity() != null && !getActivity().isFinishing()) {
                dialog = ProgressDialog.show(getActivity(),
                        "", getString(R.string.loading_please_wait), true, false);
            }
        }
    }

    private void getCountries() {
        // The result is not returned here; it arrives later as a didReceivedCountries broadcast.
        new Thread(() -> WebserviceController.getInstance().getCountries()).start();
    }

    @Override
    protected void onAttach(View rootView) {
        super.onAttach(rootView);
        // Observers are registered before the operators request below, so its broadcast cannot be
        // missed.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedCountries);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedOperators);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedProducts);

        // The flag is cleared first so the operators request runs once each time it is set. The
        // result then goes through the same operator matching as a lookup started by Done.
        if(transactionData.countrySelected){
            transactionData.countrySelected = false;
            if(getActivity() != null && !getActivity().isFinishing()) {
                dialog = ProgressDialog.show(getActivity(),
                        "", getString(R.string.loading_please_wait), true, false);
            }
            new Thread(() -> WebserviceController.getInstance().getOperators(transactionData.country.id)).start();
        }
    }

    /**
     * The countries observer is not removed here, so a list that arrives while detached is still
     * kept (countries are fetched only once, in onCreate). It removes itself after the first
     * successful result, and onDestroy removes it otherwise.
     */
    @Override
    protected void onDetach(View rootView) {
        super.onDetach(rootView);
        // Operator and product results that arrive while the view is detached are dropped.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedOperators);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedProducts);
        // Closing the dialog here keeps it from outliving the view it was shown over.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where no successful countries result ever came, since otherwise the
        // observer removes itself only on success.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedCountries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = super.onCreateView(inflater, container);
        init(rootView);
        // Set after init, whose delayed post reads the same contact 30 ms later to fill the field.
        transactionData.contact = getAddressBookContact();
        return rootView;
    }

    private void init(View rootView) {
        ImageView back = rootView.findViewById(R.id.back);
        back.setOnClickListener(this);

        phone = rootView.findViewById(R.id.enterNumber);
        phone.addTextChangedListener(this);

        TextView friendMobileAmount = rootView.findViewById(R.id.friend);
        friendMobileAmount.setOnClickListener(this);

        ImageView phoneBook = rootView.findViewById(R.id.chooseContact);
        phoneBook.setOnClickListener(this);

        FloatingActionButton done = rootView.findViewById(R.id.done);
        done.setOnClickListener(this);

        // After 30 ms this fills the field from the stored contact and puts the cursor at the end,
        // or clears the field. That setText runs through afterTextChanged, which applies the +
        // prefix rules.
        handler.postDelayed(() -> {
            if(!getAddressBookContact().phoneNumber.isEmpty()) {
                phone.setText(getAddressBookContact().phoneNumber);
                phone.setSelection(phone.getText().length());
            }else{
                phone.setText("");
            }
        }, 30);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.chooseContact:
            case R.id.friend:
                if(getActivity() != null) {
                    // The logged-in number with "sf" removed keys the preferences. When no
                    // explanation is needed, or the permission is already granted, the dispatcher
                    // is called directly. Otherwise the explanation is marked as shown, and a
                    // dialog offers Allow, which goes on to the dispatcher, or Deny, which opens
                    // the contacts screen without asking for the permission.
                    if (!BlaBlaPreferences.getInstance().needsContactsExplanation(UserProfile.loggedInAccount.userNumber.replace("sf", "")) ||
                            ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        TopUpEnterNumberFragmentPermissionsDispatcher.readContactsWithPermissionCheck(this);
                    } else {
                        BlaBlaPreferences.getInstance().setContactsShowAsked(UserProfile.loggedInAccount.userNumber.replace("sf", ""), true);
                        new MaterialDialog.Builder(getActivity())
                                .cancelable(false)
                                .title(R.string.contacts_permission_dialog_title)
                                .content(R.string.contacts_permission_dialog_message)
                                .positiveText(R.string.allow)
                                .onPositive((dialog, which) -> {
                                    dialog.dismiss();
                                    TopUpEnterNumberFragmentPermissionsDispatcher.readContactsWithPermissionCheck(this);
                                })
                                .negativeText(R.string.deny)
                                .onNegative((dialog, which) -> {
                                    dialog.dismiss();
                                    openContactsScreen();
                                })
                                .show();
                    }
                }
                break;
            case R.id.done:
                // Checks run in order. First an empty field after trimming, then fewer than 7
                // characters counted untrimmed and including any +, so "+12345" is rejected as
                // short, then the network.
                processTopUp = false;
                if(phone.getText().toString().trim().isEmpty()){
                    new AlertOkDialog.Builder()
                            .context(getActivity())
                            .positiveListener(this)
                            .titleText(getString(R.string.info_missing))
                            .messageText(getString(R.string.missing_number))
                            .alertType(1)
                            .build()
                            .show();
                    break;
                }

                if(phone.getText().toString().length() < 7){
                    new AlertOkDialog.Builder()
                            .context(getActivity())
                            .positiveListener(this)
                            .titleText(getString(R.string.webservice_invalid_number))
                            .messageText(getString(R.string.mobile_no_is_short))
                            .alertType(1)
                            .build()
                            .show();
                    break;
                }

                if(ConnectionDetector.checkNetworkAvailability()){
                    processTopUp = true;
                    dialog = ProgressDialog.show(getActivity(),
                            "", getString(R.string.loading_please_wait), true, false);
                    startProcess();
                }else{
                    new AlertOkDialog.Builder()
                            .context(getActivity())
                            .positiveListener(this)
                            .titleText(getString(R.string.no_internet_connection))
                            .alertType(4)
                            .build()
                            .show();
                }
                break;
            default:
                break;
        }
    }

    private void startProcess(){
        // Without a country list there is nothing to match against, so the dialog is closed and
        // nothing is looked up.
        if(countries.isEmpty()){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            return;
        }

        processTopUp = false;

        new Thread(() -> {
            // The comparison ignores "+". If the field's digits equal the contact's, the existing
            // contact is kept. Otherwise, or if the field is empty, both the shared contact and
            // transactionData.contact are replaced by one built from the typed digits without "+".
            if (phone.getText().toString().replace("+", "").isEmpty() ||
                    !phone.getText().toString().replace("+", "").equals(transactionData.contact.phoneNumber.replace("+", ""))) {
                setAddressBookContact( new AddressBookContact("", phone.getText().toString().replace("+", ""), phone.getText().toString().replace("+", ""), true, 0));
                transactionData.contact = new AddressBookContact("", phone.getText().toString().replace("+", ""), phone.getText().toString().replace("+", ""), true, 0);

            }
            // Reset so that a country, operator or list from an earlier lookup cannot carry over
            // into this one.
            transactionData.country = new Country();
            transactionData.operator = new Operator();
            transactionData.selectedCountryCode = "";
            transactionData.selectedOperatorCode = "";
            transactionData.operators = new ArrayList<>();
            transactionData.products = new ArrayList<>();

            // Pick the country with the longest code matching the number's prefix
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).countryCodes != null && countries.get(i).countryCodes.length > 0) {
                    for (int j = 0; j < countries.get(i).countryCodes.length; j++) {
                        // Example with codes written without "+": for the number 12425551234, code
                        // "1" matches and is kept. Then "1242" also matches and, being longer (4 >
                        // 1), replaces it whatever the list order. A code of equal length found
                        // later never replaces an earlier one, because the test is strictly
                        // greater.
                        if (phone.getText().toString().replace("+", "").startsWith(countries.get(i).countryCodes[j].replace("+", ""))) {
                            if (countries.get(i).countryCodes[j].replace("+", "").length() > transactionData.selectedCountryCode.length()) {
                                transactionData.country = countries.get(i);
                                transactionData.selectedCountryCode = countries.get(i).countryCodes[j];
                            }
                        }
                    }
                }
            }

            // A matched country goes straight to the operators request on this worker thread, and
            // the result comes back as didReceivedOperators.
            if(transactionData.country.id != null && !transactionData.country.id.isEmpty()) {
                WebserviceController.getInstance().getOperators(transactionData.country.id);
            }else{
                // With no matching code the user picks a country on TopUpCountriesFragment, which
                // opens 300 ms later through the handler rather than from this worker thread.
                handler.postDelayed(() -> startScreen(TopUpCountriesFragment.newInstance(transactionData), AnimationType.Vertical), 300);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Broadcasts may come from worker threads, so all handling runs on the handler's thread.
        // In each broadcast, args[0] tells whether it succeeded, and on success args[1] holds the
        // list in a NotificationCenterArraysObject.
        handler.post(() -> {
            if (id == NotificationCenter.didReceivedCountries) {
                if ((boolean) args[0]) {
                    ArrayList<Country> countries1 = (ArrayList<Country>) ((NotificationCenterArraysObject)args[1]).arrayList;
                    // Fresh lists are built for both the field and transactionData, so they are
                    // two separate lists holding the same countries.
                    countries = new ArrayList<>();
                    transactionData.countries = new ArrayList<>();
                    for (int i = 0; i < countries1.size(); i++) {
                        countries.add(countries1.get(i));
                        transactionData.countries.add(countries1.get(i));
                    }

                    // Removed after the first success so later countries broadcasts do not start
                    // the lookup again.
                    NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedCountries);
                    // For a number passed to newInstance, this is where the lookup starts, now
                    // that the countries are available. Without a network the dialog is closed and
                    // an alert is shown instead.
                    if(predeterminedContact) {
                        if (ConnectionDetector.checkNetworkAvailability()) {
                            startProcess();
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            new AlertOkDialog.Builder()
                                    .context(getActivity())
                                    .positiveListener(this)
                                    .titleText(getString(R.string.no_internet_connection))
                                    .alertType(4)
                                    .build()
                                    .show();
                        }
                    }
                }
            }

            if(id == NotificationCenter.didReceivedOperators){
                if ((boolean)args[0]) {
                    ArrayList<Operator> operators1 = (ArrayList<Operator>) ((NotificationCenterArraysObject)args[1]).arrayList;
                    operators = new ArrayList<>();
                    transactionData.operators = new ArrayList<>();
                    for (int i = 0; i < operators1.size(); i++) {
                        operators.add(operators1.get(i));
                        transactionData.operators.add(operators1.get(i));
                    }

                    // Pick the operator with the longest code following the country code
                    for(int i = 0; i < operators.size(); i++){
                        // Operators are tried only if they have codes, and only when the chosen
                        // country has codes.
                        if(transactionData.country.countryCodes != null && transactionData.country.countryCodes.length > 0 &&
                                operators.get(i).operatorCodes != null && operators.get(i).operatorCodes.length > 0) {
                            for(int j = 0; j < operators.get(i).operatorCodes.length; j++){
                                // The candidate is the selected country code without "+" followed
                                // by the operator code. Example: with country code "44", operator
                                // codes "7" and "79", and number "+447912...", the candidates are
                                // "447" and then "4479". The longer one wins, so the operator with
                                // "79" is chosen. Since the country code appears on both sides,
                                // this really compares operator code lengths.
                                if(phone.getText().toString().replace("+", "").startsWith(transactionData.selectedCountryCode.replace("+", "") + operators.get(i).operatorCodes[j])){
                                    if((transactionData.selectedCountryCode.replace("+", "") + operators.get(i).operatorCodes[j]).length() >
                                            (transactionData.selectedCountryCode.replace("+", "") + transactionData.selectedOperatorCode).length()){
                                        transactionData.operator = operators.get(i);
                                        transactionData.selectedOperatorCode = operators.get(i).operatorCodes[j];
                                    }
                                }
                            }

                        }
                    }

                    // With a matched operator, products are requested. Otherwise the dialog is
                    // closed and TopupFragment opens with the operator unresolved and no products.
                    if(!operators.isEmpty() && transactionData.operator.id != null && !transactionData.operator.id.isEmpty()) {
                        WebserviceController.getInstance().getProducts(transactionData.operator.id);
                    }else{
                        if(dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        startScreen(TopupFragment.newInstance(transactionData), AnimationType.Horizontal);
                    }
                }else{
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // The alert depends on whether the network is down at this moment.
                    if(!ConnectionDetector.checkNetworkAvailability()) {
                        new AlertOkDialog.Builder()
                                .context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.no_internet_connection))
                                .alertType(4)
                                .build()
                                .show();
                    }else{
                        new AlertOkDialog.Builder()
                                .context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.transaction_failed))
                                .messageText(getString(R.string.no_operators))
                                .alertType(1)
                                .build()
                                .show();
                    }
                }
            }
            if(id == NotificationCenter.didReceivedProducts){
                // Closed first, because every outcome of the products step ends the lookup.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                if ((boolean)args[0]) {
                    ArrayList<?> products = ((NotificationCenterArraysObject)args[1]).arrayList;
                    transactionData.products = new ArrayList<>();
                    for (int i = 0; i < products.size(); i++) {
                        Product product = (Product)products.get(i);
                        // Each product gets a display name from its local amount and price; for
                        // example, localAmount 10, currencySign "$" and sellingPrice 5 give "10 -
                        // $5".
                        product.name = product.localAmount + " - " + UserProfile.loggedInAccount.currencySign + product.sellingPrice;
                        transactionData.products.add(product);
                    }

                    // A successful but empty list is still reported as a failed transaction.
                    if(transactionData.products.isEmpty()){
                        new AlertOkDialog.Builder()
                                .context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.transaction_failed))
                                .messageText(getString(R.string.no_products))
                                .alertType(1)
                                .build()
                                .show();
                    }else{
                        startScreen(TopupFragment.newInstance(transactionData), AnimationType.Horizontal);
                    }
                }else{
                    // Same split as for operators, and the non-network failure shows the
                    // no_operators message here as well.
                    if(!ConnectionDetector.checkNetworkAvailability()) {
                        new AlertOkDialog.Builder()
                                .context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.no_internet_connection))
                                .alertType(4)
                                .build()
                                .show();
                    }else{
                        new AlertOkDialog.Builder()
                                .context(getActivity())
                                .positiveListener(this)
                                .titleText(getString(R.string.transaction_failed))
                                .messageText(getString(R.string.no_operators))
                                .alertType(1)
                                .build()
                                .show();
                    }
                }
            }
        });

    }

    /**
     * Both dialog callbacks only clear processTopUp; they start or cancel no request.
     */
    @Override
    public void onNegativeButtonClicked() {
        processTopUp = false;
    }

    @Override
    public void onPositiveButtonClicked() {
        if(processTopUp){
            processTopUp = false;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.topup_enter_number_fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Any "-" is removed by replacing the whole text with a version that has none.
        if(phone.getText().toString().contains("-")){
            editable.replace(0, phone.getText().toString().length(), phone.getText().toString().replace("-", ""));
        }


        int cursor = phone.getSelectionStart();
        // Rewrites start only from the third character, so a lone "0" stays as it is until more is
        // typed. Each rewrite leaves the text starting with "+", so the nested afterTextChanged
        // calls it triggers make no further change.
        if (editable.toString().length() >= 3) {
            // An international "00" prefix is replaced by "+", keeping the country code that
            // follows. In that case the cursor is not shifted.
            if (phone.getText().toString().startsWith("00")) {
                editable.replace(0, 2, "+");
            } else if (phone.getText().toString().startsWith("0")) {
                // Example: with userCountryCode 44, typing "079" becomes "+4479". One character
                // was replaced by three, so the cursor moves from 3 to 5.
                editable.replace(0, 1, "+".concat(BlaBlaService.userCountryCode));
                cursor += BlaBlaService.userCountryCode.length();
            } else if (!phone.getText().toString().startsWith("+")) {
                editable.insert(0, "+");
                cursor += 1;
            }
            // The cursor is clamped to the end when it would fall past it, as happens after "00"
            // shrinks to "+" without the cursor shifting.
            if(editable.length() - cursor > 0) {
                phone.setSelection(cursor);
            }else {
                phone.setSelection(editable.length());
            }
        }
    }

    /**
     * Called by the dispatcher once READ_CONTACTS is granted. It records readContact = 2 and saves
     * the profile on a worker thread, syncs the address book, clears the permanent-deny flag and
     * opens the contacts screen 300 ms later.
     */
    public void readContacts() {
        UserProfile.loggedInAccount.readContact = 2;
        new Thread(UserProfile.loggedInAccount::updateUserProfile).start();
        AddressBookController.getInstance().syncAddressBook(false, true);
        BlaBlaPreferences.getInstance().setContactsAccessPermanentDeny(UserProfile.loggedInAccount.userNumber.replace("sf", ""), false);
        handler.postDelayed(this::openContactsScreen, 300);
    }

    public void readContactsDenied() {
        // After a single denial, readContact = 1 is saved and the contacts screen opens right
        // away.
        UserProfile.loggedInAccount.readContact = 1;
        new Thread(UserProfile.loggedInAccount::updateUserProfile).start();
        openContactsScreen();
    }

    public void readContactsNeverAskAgain() {
        // Only the permanent-deny flag is recorded, and no screen is opened.
        BlaBlaPreferences.getInstance().setContactsAccessPermanentDeny(UserProfile.loggedInAccount.userNumber.replace("sf", ""), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the dispatcher, which matches the request code and calls one of
        // the three readContacts methods.
        TopUpEnterNumberFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void openContactsScreen(){
        ContactsScreen contactsScreen = new ContactsScreen();
        contactsScreen.setOnContactSelected(contactCellEntity -> {
            // The chosen contact replaces the shared address book contact, which init and
            // onCreateView read back through getAddressBookContact.
            setAddressBookContact(ContactCellEntityMapper.INSTANCE.fromEntity(contactCellEntity));
            return null;
        });
        contactsScreen.isSelectContact(true);
        startScreen(contactsScreen, AnimationType.Vertical);
    }
}

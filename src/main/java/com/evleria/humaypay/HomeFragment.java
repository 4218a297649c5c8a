/*
 * Builds the home screen from fragment_home and wires each tile to one of three actions: open an
 * app screen, open a fixed web address in WebViewActivity, or show a "Coming Soon" toast. On
 * creation it fetches a notice for a scrolling banner and shows the wallet and AEPS balances
 * already cached in SessionManager. If the network is up, it also fetches the current wallet
 * balance and role through Retrofit. A successful balance response writes the balance and role
 * back into the session, re-reads the cached values into the labels, and shows or hides two
 * role-dependent sections. The refresh button repeats the balance fetch behind a progress dialog.
 */
package com.evleria.humaypay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {
    /**
     * Shown only for fetches started by the refresh button; the startup fetch runs without it.
     */
    ProgressDialog progressDialog;
    /**
     * Host activity, set in onCreateView and used for the connectivity check, the toasts and the
     * progress dialog.
     */
    Context mContext;
    /**
     * Holds the cached balances, auth token, user id and role, and receives the fetched balance
     * and role.
     */
    SessionManager sessionManager;

    /**
     * The two balance labels are written only by updateMainWalletValue, always from session
     * values.
     */
    private TextView mainWalletValueTextView;
    private TextView mainAepsValueTextViews;

    /**
     * Tile views, each bound in onCreateView to one click action.
     */
    ImageView mobileImageView, PayOut, PayOutTwo, upipayout, cms, aeps, adhar, mata, dth, Dmt, Fastag, cardfour, giftcard, cc, register, registert, registertt;
    ImageView cardone, cardtwo, cardthree, cardfive, cardsix, cardseven, cardeight, electric, gas, water, insurance, municipal, landline, broadband, emi;
    /**
     * boxn and boxragister are the role-dependent sections switched on or off in fetchMainBalance.
     */
    LinearLayout requestLayout, accountLayout, upiLayout, boxn, boxragister;
    ImageButton refreshButton;
    ImageView shoppingeone, shoppingetwo, shoppingthree, shoppingfour, shoppingfive, shoppingsix, shoppingseven, shoppingeight, travelone, traveltwo, travelthree, travelfour, travelfive, travelsix, travelseven, traveleight;


    /**
     * Scrolling banner whose text is set by the fetchNotice callbacks.
     */
    private TextView marqueeTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Initialize the TextView
        marqueeTextView = view.findViewById(R.id.marqueeText);

        // Make the TextView marquee
        marqueeTextView.setSelected(true);

        // Fetch notice and update the TextView
        fetchNotice();


        // Assigned only here, after fetchNotice has already been queued; the notice callbacks do
        // not read it.
        mContext = requireActivity();


        // The session manager must exist before updateMainWalletValue and fetchMainBalance run
        // further down.
        sessionManager = new SessionManager(requireActivity());
        // Created once per view and reused; fetchMainBalance shows it only when isRefresh is true
        // and dismisses it in both callbacks.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");

        // Initialize views

        PayOut = view.findViewById(R.id.payout);
        // Every tile below follows the same pattern: look up the view, then bind a listener that
        // calls one navigateTo method.
        PayOut.setOnClickListener(v -> navigateToPayOut());
        PayOutTwo = view.findViewById(R.id.payouttwo);
        PayOutTwo.setOnClickListener(v -> navigateToPayOutTwo());

        upipayout = view.findViewById(R.id.upipayout);
        upipayout.setOnClickListener(v -> navigateToUPIPayOut());

        cms = view.findViewById(R.id.cmsone);
        cms.setOnClickListener(v -> navigateToCms());

        Dmt = view.findViewById(R.id.dmt);
        Dmt.setOnClickListener(v -> navigateToDmt());

        aeps = view.findViewById(R.id.aeps);
        // These three tiles open nothing; each one only shows a short "Coming Soon" toast.
        aeps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
            }
        });


        adhar = view.findViewById(R.id.adhar);
        adhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
            }
        });



        mata = view.findViewById(R.id.mata);
        mata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
            }
        });

        dth = view.findViewById(R.id.dth);
        dth.setOnClickListener(v -> navigateToDth());

        mobileImageView = view.findViewById(R.id.mobiler);
        mobileImageView.setOnClickListener(v -> navigateToMobileActivity());

        // The request, account and UPI entries are whole LinearLayouts, so a tap anywhere in the
        // row triggers the action.
        requestLayout = view.findViewById(R.id.request_layout);
        requestLayout.setOnClickListener(v -> navigateToRequestActivity());

        accountLayout = view.findViewById(R.id.account_layout);
        accountLayout.setOnClickListener(v -> navigateToAccount());


        upiLayout = view.findViewById(R.id.upi_layout);
        upiLayout.setOnClickListener(v -> navigateToQr());

        Fastag = view.findViewById(R.id.Fasttage);
        Fastag.setOnClickListener(v -> navigateToFastag());

        cc = view.findViewById(R.id.cc);
        cc.setOnClickListener(v -> navigateToCC());

        electric = view.findViewById(R.id.electric);
        electric.setOnClickListener(v -> navigateToElectric());

        gas = view.findViewById(R.id.gas);
        gas.setOnClickListener(v -> navigateToGas());

        water = view.findViewById(R.id.water);
        water.setOnClickListener(v -> navigateToWater());

        insurance = view.findViewById(R.id.insurence);
        insurance.setOnClickListener(v -> navigateToInsurance());

        municipal = view.findViewById(R.id.municipal);
        municipal.setOnClickListener(v -> navigateToMunicipal());

        landline = view.findViewById(R.id.landline);
        landline.setOnClickListener(v -> navigateToLandline());

        broadband = view.findViewById(R.id.broadband);
        broadband.setOnClickListener(v -> navigateToBroadband());

        emi = view.findViewById(R.id.emi);
        emi.setOnClickListener(v -> navigateToEmi());

        register = view.findViewById(R.id.register);
        register.setOnClickListener(v -> navigateToRegister());

        registert = view.findViewById(R.id.registert);
        registert.setOnClickListener(v -> navigateToExchange());

        registertt = view.findViewById(R.id.registertt);
        registertt.setOnClickListener(v -> navigateToRevarse());

        refreshButton = view.findViewById(R.id.refresh_button);
        // Manual refresh checks connectivity first, then fetches with isRefresh true so the dialog
        // blocks the screen; when offline, only the error message appears and the labels keep
        // their values.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AnupamUtils.isNetworkConnected(mContext)) {
                    fetchMainBalance(true);
                } else {
                    AnupamUtils.networkErrorMessage(mContext);
                }
            }
        });

        // The card, travel and shopping tiles all open WebViewActivity with a fixed address; see
        // navigateToCardone.
        cardone = view.findViewById(R.id.cardone);
        cardone.setOnClickListener(v -> navigateToCardone());

        cardtwo = view.findViewById(R.id.cardtwo);
        cardtwo.setOnClickListener(v -> navigateToCardtwo());

        cardthree = view.findViewById(R.id.cardthree);
        cardthree.setOnClickListener(v -> navigateToCardthree());

        cardfour = view.findViewById(R.id.cardfour);
        cardfour.setOnClickListener(v -> navigateToCardfour());

        cardfive = view.findViewById(R.id.cardfive);
        cardfive.setOnClickListener(v -> navigateToCardfive());

        cardsix = view.findViewById(R.id.cardsix);
        cardsix.setOnClickListener(v -> navigateToCardsix());

        cardseven = view.findViewById(R.id.cardseven);
        cardseven.setOnClickListener(v -> navigateToCardseven());

        cardeight = view.findViewById(R.id.cardeight);
        cardeight.setOnClickListener(v -> navigateToCardeight());

        travelone = view.findViewById(R.id.travelone);
        travelone.setOnClickListener(v -> navigateToTravelone());

        traveltwo = view.findViewById(R.id.traveltwo);
        traveltwo.setOnClickListener(v -> navigateToTraveltwo());

        travelthree = view.findViewById(R.id.travelthree);
        travelthree.setOnClickListener(v -> navigateToTravelthree());

        travelfour = view.findViewById(R.id.travelfour);
        travelfour.setOnClickListener(v -> navigateToTravelfour());

        travelfive = view.findViewById(R.id.travelfive);
        travelfive.setOnClickListener(v -> navigateToTravelfive());

        travelsix = view.findViewById(R.id.travelsix);
        travelsix.setOnClickListener(v -> navigateToTravelsix());

        travelseven = view.findViewById(R.id.travelseven);
        travelseven.setOnClickListener(v -> navigateToTravelseven());

        traveleight = view.findViewById(R.id.traveleight);
        traveleight.setOnClickListener(v -> navigateToTraveleight());

        shoppingeone = view.findViewById(R.id.shoppingone);
        shoppingeone.setOnClickListener(v -> navigateToShoppingone());

        shoppingetwo = view.findViewById(R.id.shoppingtwo);
        shoppingetwo.setOnClickListener(v -> navigateToShoppingtwo());

        shoppingthree = view.findViewById(R.id.shoppingthree);
        shoppingthree.setOnClickListener(v -> navigateToShoppingthree());

        shoppingfour = view.findViewById(R.id.shoppingfour);
        shoppingfour.setOnClickListener(v -> navigateToShoppingfour());

        shoppingfive = view.findViewById(R.id.shoppingfive);
        shoppingfive.setOnClickListener(v -> navigateToShoppingfive());

        shoppingsix = view.findViewById(R.id.shoppingsix);
        shoppingsix.setOnClickListener(v -> navigateToShoppingsix());

        shoppingseven = view.findViewById(R.id.shoppingseven);
        shoppingseven.setOnClickListener(v -> navigateToShoppingseven());

        shoppingeight = view.findViewById(R.id.shoppingeight);
        shoppingeight.setOnClickListener(v -> navigateToShoppingeight());


        // Both labels must be found before updateMainWalletValue runs, because it writes into
        // them.
        mainWalletValueTextView = view.findViewById(R.id.main_wallet_value);
        mainAepsValueTextViews = view.findViewById(R.id.main_Aeps_value);

        boxragister = view.findViewById(R.id.boxragister);
        // Both role sections start hidden on every new view and become visible only after a
        // successful balance response reports a matching role, so a failed or offline fetch leaves
        // them hidden.
        boxragister.setVisibility(View.GONE);
        boxn = view.findViewById(R.id.boxn);
        boxn.setVisibility(View.GONE);


        // Shows the cached balances at once, so the labels are filled even if the fetch below
        // fails or the device is offline.
        updateMainWalletValue();


        // The startup fetch passes false, so no progress dialog covers the screen while the home
        // view first loads.
        if (AnupamUtils.isNetworkConnected(mContext)) {
            fetchMainBalance(false);
        } else {
            AnupamUtils.networkErrorMessage(mContext);
        }


        return view;
    }


    /**
     * Requests the banner notice asynchronously; on Android, Retrofit delivers these callbacks on
     * the main thread, so the TextView can be set directly. A non-2xx response or an empty body
     * leaves the banner text unchanged; only onFailure writes the error text.
     */
    private void fetchNotice() {
        // A service proxy is created for each call from ApiClient's Retrofit instance.
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        Call<NoticeResponse> call = authService.getNotice();
        call.enqueue(new Callback<NoticeResponse>() {
            @Override
            public void onResponse(Call<NoticeResponse> call, Response<NoticeResponse> response) {
                if (response.isSuccessful()) {
                    NoticeResponse noticeResponse = response.body();
                    if (noticeResponse != null) {
                        int status = noticeResponse.getStatus();
                        // The banner's final text is the message, because the status written here
                        // is replaced on the next line.
                        marqueeTextView.setText(String.valueOf(status));
                        String message = noticeResponse.getMessage();
                        marqueeTextView.setText(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<NoticeResponse> call, Throwable t) {
                // Reached on transport or conversion errors, not on HTTP error statuses.
                marqueeTextView.setText("Error fetching notice"); // Default message in case of error
            }
        });
    }


    /**
     * Each navigateTo method starts one activity with an explicit intent and no extras. Dmt.class
     * names the activity type, not the ImageView field Dmt, because a class literal always
     * resolves to a type.
     */
    private void navigateToDmt() {
        Intent intent = new Intent(getActivity(), Dmt.class);
        startActivity(intent);
    }

    private void navigateToDth() {
        Intent intent = new Intent(getActivity(), DTH.class);
        startActivity(intent);
    }

    private void navigateToRequestActivity() {
        Intent intent = new Intent(getActivity(), PayRequest.class);
        startActivity(intent);
    }

    private void navigateToAccount() {
        Intent intent = new Intent(getActivity(), Statement.class);
        startActivity(intent);
    }

    private void navigateToQr() {
        Intent intent = new Intent(getActivity(), QrCodeGenrate.class);
        startActivity(intent);
    }

    private void navigateToElectric() {
        Intent intent = new Intent(getActivity(), Electricity.class);
        startActivity(intent);
    }

    private void navigateToGas() {
        Intent intent = new Intent(getActivity(), GasBill.class);
        startActivity(intent);
    }

    private void navigateToWater() {
        Intent intent = new Intent(getActivity(), WaterBill.class);
        startActivity(intent);
    }

    private void navigateToInsurance() {
        Intent intent = new Intent(getActivity(), InsuranceBill.class);
        startActivity(intent);
    }

    private void navigateToMunicipal() {
        Intent intent = new Intent(getActivity(), MunicipalTaxes.class);
        startActivity(intent);
    }

    private void navigateToLandline() {
        Intent intent = new Intent(getActivity(), LandlineBill.class);
        startActivity(intent);
    }

    private void navigateToBroadband() {
        Intent intent = new Intent(getActivity(), Broadband.class);
        startActivity(intent);
    }

    private void navigateToEmi() {
        Intent intent = new Intent(getActivity(), EMIBill.class);
        startActivity(intent);
    }


    private void navigateToMobileActivity() {
        Intent intent = new Intent(getActivity(), Mobile.class);
        startActivity(intent);
    }

    private void navigateToStatementActivity() {
        Intent intent = new Intent(getActivity(), Statement.class);
        startActivity(intent);
    }

    private void navigateToPayOut() {
        Intent intent = new Intent(getActivity(), PayOutOne.class);
        startActivity(intent);
    }

    private void navigateToPayOutTwo() {
        // As with Dmt, PayOutTwo.class is the activity class, not the ImageView field that shares
        // its name.
        Intent intent = new Intent(getActivity(), PayOutTwo.class);
        startActivity(intent);
    }

    private void navigateToUPIPayOut() {
        Intent intent = new Intent(getActivity(), UPIPayout.class);
        startActivity(intent);
    }

    private void navigateToCms() {
        Intent intent = new Intent(getActivity(), Cms.class);
        startActivity(intent);
    }

    private void navigateToFastag() {
        Intent intent = new Intent(getActivity(), Fastagpay.class);
        startActivity(intent);
    }

    private void navigateToCC() {
        Intent intent = new Intent(getActivity(), CreditCard.class);
        startActivity(intent);
    }


    private void navigateToRegister() {
        Intent intent = new Intent(getActivity(), RegisterPage.class);
        startActivity(intent);
    }

    private void navigateToExchange() {
        Intent intent = new Intent(getActivity(), ExchangeFund.class);
        startActivity(intent);
    }

    private void navigateToRevarse() {
        Intent intent = new Intent(getActivity(), PaymentRever.class);
        startActivity(intent);
    }

    /**
     * Opens the in-app web view by putting the address in the intent under the key "URL". The
     * other card, travel and shopping methods differ from this one only in the address they pass.
     */
    private void navigateToCardone() {
        String url = "https://inr.deals/n7mvYH";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToCardtwo() {
        String url = "https://inr.deals/fHNiKI";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToCardthree() {
        String url = "https://inr.deals/k8xgaC";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToCardfour() {
        String url = "https://inr.deals/LrFt8Q";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToCardfive() {
        String url = "https://inr.deals/eMTDoR";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToCardsix() {
        String url = "https://inr.deals/IiO7dB";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToCardseven() {
        String url = "https://inr.deals/Ezf4sK";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToCardeight() {
        String url = "https://inr.deals/LBsHIn";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToTravelone() {
        String url = "https://inr.deals/ireh36";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToTraveltwo() {
        String url = "https://inr.deals/16cqy7";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToTravelthree() {
        String url = "https://inr.deals/0v3txR";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToTravelfour() {
        String url = "https://inr.deals/PKrHjz";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToTravelfive() {
        String url = "https://inr.deals/k2QnI5";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToTravelsix() {
        String url = "https://inr.deals/yOBaNY";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToTravelseven() {
        String url = "https://inr.deals/GmSZwX";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToTraveleight() {
        String url = "https://inr.deals/VTovCX";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToShoppingone() {
        String url = "https://amzn.urlvia.com/oUhj2i";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToShoppingtwo() {
        String url = "https://inr.deals/ikFg8p";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToShoppingthree() {
        String url = "https://inr.deals/xtu3bl";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToShoppingfour() {
        String url = "https://inr.deals/CXDuZl";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToShoppingfive() {
        String url = "https://inr.deals/FEyUAT";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToShoppingsix() {
        String url = "https://inr.deals/aDKTN4";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToShoppingseven() {
        String url = "https://inr.deals/6Trs4w";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    private void navigateToShoppingeight() {
        String url = "https://inr.deals/yHkVpl";
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }


    /**
     * Copies session values into the two labels without any network work, so they show whatever
     * was last stored. It runs at startup and again after each successful fetch.
     */
    private void updateMainWalletValue() {
        mainWalletValueTextView.setText(sessionManager.getUserWalletBalance());
        // The balance response stores only the wallet balance, so this label keeps showing the
        // AEPS value the session already holds.
        mainAepsValueTextViews.setText(sessionManager.getUserAepsBalance());

    }

    /**
     * Fetches the logged-in user's wallet balance and role, using the stored token as the auth
     * header. isRefresh only decides whether the progress dialog is shown and dismissed.
     */
    private void fetchMainBalance(boolean isRefresh) {
        if (isRefresh) {
            progressDialog.show();
        }

        String authHeader = sessionManager.getAppToken();
        AuthService authService = ApiClient.getRetrofitInstance().create(AuthService.class);
        // The user id from the session is sent as a String, for example 42 becomes "42".
        Call<UserWalletResponse> call = authService.fetchUserWallet(
                authHeader,
                String.valueOf(sessionManager.getUserData().getId())
        );

        // enqueue returns at once and runs the request in the background, so onCreateView finishes
        // before any balance arrives.
        call.enqueue(new Callback<UserWalletResponse>() {
            @Override
            public void onResponse(Call<UserWalletResponse> call, Response<UserWalletResponse> response) {
                // The dialog closes before the result is checked, so it is dismissed for
                // successful and error responses alike.
                if (isRefresh) {
                    progressDialog.dismiss();
                }
                // A non-2xx status or an empty body counts as failure: the session and labels stay
                // unchanged and only a toast appears.
                if (response.isSuccessful() && response.body() != null) {
                    // Store the balance in session manager
                    sessionManager.setUserWalletBalance(response.body().getBalance());
                    sessionManager.setUserRole(response.body().getRole());
                    // Called only after the new role is stored in the session, and only when the
                    // host is MainActivity; other hosts skip it.
                    if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setNetworkReportVisibility();
                    System.out.println("Role : " + response.body().getRole());

                    // Update main wallet value
                    updateMainWalletValue();

                    // Roles are compared exactly with UserRole constant names, so case matters.
                    // For example, "retailer" shows boxn and hides boxragister, "md" does the
                    // reverse, "admin" or "distributor" shows both, and any other role hides both.
                    if (response.body().getRole().equals(UserRole.admin.name()) ||
                            response.body().getRole().equals(UserRole.retailer.name()) ||
                            response.body().getRole().equals(UserRole.distributor.name())) {
                        boxn.setVisibility(View.VISIBLE);
                    } else {
                        boxn.setVisibility(View.GONE);
                    }

                    if (response.body().getRole().equals(UserRole.admin.name()) ||
                            response.body().getRole().equals(UserRole.md.name()) ||
                            response.body().getRole().equals(UserRole.distributor.name())) {
                        boxragister.setVisibility(View.VISIBLE);
                    } else {
                        boxragister.setVisibility(View.GONE);
                    }
                } else {
                    AnupamUtils.showToastMessage(mContext, "Balance fetch error");
                }
            }

            @Override
            public void onFailure(Call<UserWalletResponse> call, Throwable t) {
                // Dismissing here too ensures a refresh that cannot reach the server never leaves
                // the dialog open.
                if (isRefresh) {
                    progressDialog.dismiss();
                }
                // The balances already on screen stay as they were.
                AnupamUtils.showToastMessage(mContext, "Network error");
            }
        });
    }


}

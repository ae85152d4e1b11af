package com.zallevex.crop_manager.ui.sync;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;

import java.util.List;

import app.helper.FarmUtils;

/**
 * The farm account's subscription screen: the monthly and yearly prices, each with a button that
 * starts the store purchase. A purchase that the store does not complete leaves the app unpaid.
 */
public class SubscriptionActivity extends AppCompatActivity implements r1.g_2 {

    /** The subscription product BaseDrawerActivity looks for among the purchases, and its plans. */
    static final String PRODUCT_ID = "com.zallevex.crop_manager.adfree";
    static final String PLAN_MONTHLY = "monthly";
    static final String PLAN_YEARLY = "yearly";

    private a_2 billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_subscription);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.monthlyPrice)).setText(
                getString(R.string.monthly_plan) + ": " + WalletApplication.getMonthlyPrice());
        ((TextView) findViewById(R.id.yearlyPrice)).setText(
                getString(R.string.yearly_plan) + ": " + WalletApplication.getYearlyPrice());

        // newBuilder(this).enablePendingPurchases().setListener(this).build()
        billingClient = a_2.e(this).b().c(this).a();
        findViewById(R.id.btnMonthly).setOnClickListener(view -> purchase(PLAN_MONTHLY));
        findViewById(R.id.btnYearly).setOnClickListener(view -> purchase(PLAN_YEARLY));
    }

    /** Connects to the store, then starts its purchase screen for the product's plan. */
    private void purchase(String basePlanId) {
        billingClient.h(new r1.d_2() {
            @Override
            public void a(d_2 billingResult) {
                if (billingResult.b() != 0) {
                    FarmUtils.showWarningToast(getString(R.string.billing_unavailable));
                    return;
                }
                d_2 launch = billingClient.launchBillingFlow(SubscriptionActivity.this,
                        BillingFlowParams.newBuilder().setProductId(PRODUCT_ID).setBasePlanId(basePlanId).build());
                if (launch.b() != 0) {
                    FarmUtils.showWarningToast(getString(R.string.billing_unavailable));
                }
            }

            @Override
            public void b() {
                FarmUtils.showWarningToast(getString(R.string.billing_unavailable));
            }
        });
    }

    /**
     * onPurchasesUpdated: BaseDrawerActivity verifies and acknowledges subscriptions when the app
     * comes back to it, so this screen only reports a purchase that did not go through.
     */
    @Override
    public void a(d_2 billingResult, List<Purchase> purchases) {
        if (billingResult.b() != 0 || purchases == null || purchases.isEmpty()) {
            FarmUtils.showWarningToast(getString(R.string.purchase_not_completed));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.b();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

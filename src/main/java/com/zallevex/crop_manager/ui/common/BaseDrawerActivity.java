/*
 * Gives every drawer-based screen a shared toolbar, navigation drawer, account and premium
 * dialogs, and purchase handling. onCreate inflates the subclass layout, binds views, installs the
 * toolbar and drawer toggle, builds the billing client, registers a callback that restores "inapp"
 * and "subs" purchases unless WalletApplication reports they were checked today, and then requests
 * remote price values. Drawer taps flow through NavigationItemListener into
 * onNavigationItemSelected, which opens reports, notes, settings, web pages or account screens,
 * with some reports gated by WalletApplication's ad and permission state. Purchase lists from
 * several queries pass through processPurchases, and all shared state lives in WalletApplication's
 * static getters and setters, which onResume reads back to relabel drawer items.
 */
package com.zallevex.crop_manager.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.Purchase;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.faqs.FaqsActivity;
import com.zallevex.crop_manager.ui.notes.NoteListActivity;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.zallevex.crop_manager.ui.reports.FieldPlanReportActivity;
import com.zallevex.crop_manager.ui.reports.HarvestReportActivity;
import com.zallevex.crop_manager.ui.reports.PlantingReportActivity;
import com.zallevex.crop_manager.ui.reports.TreatmentsReportActivity;
import com.zallevex.crop_manager.ui.settings.SettingsActivity;
import com.zallevex.crop_manager.ui.sync.FarmAccountActivity;
import com.zallevex.crop_manager.ui.sync.LoginActivity;
import com.zallevex.crop_manager.ui.sync.SignupActivity;
import com.zallevex.crop_manager.ui.sync.SubscriptionActivity;
import com.google.android.material.navigation.NavigationView;

import app.helper.FarmUtils;
import helper.PurchaseSecurity;

import e6.j_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import r1.g_2;
import r1.h_2;

import t8.n_2;

/**
 * Base class for activities with the drawer navigation
 */
public abstract class BaseDrawerActivity extends PasscodeActivity implements Toolbar.OnMenuItemClickListener, g_2 {

    /**
     * Set once in the constructor; processPurchases passes it as the callback of billingClient.a,
     * so each completion runs querySubscriptions with the result it receives and can start a fresh
     * "subs" query.
     */
    private r1.b_2 purchaseUpdateListener;
    /**
     * Built in onCreate and null before that, which is why onDestroy checks for null before
     * calling b().
     */
    private com.android.billingclient.api.a_2 billingClient;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.nav_view)
    NavigationView mNavigationView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Its indeterminate drawable is tinted white in onCreate.
     */
    @BindView(R.id.toolbar_progress)
    ProgressBar mToolbarProgress;

    /**
     * Created in setupDrawer during onCreate; onConfigurationChanged and onPostCreate call it
     * without a null check, so setupDrawer must have run first.
     */
    protected ActionBarDrawerToggle drawerToggle;

    /**
     * Created in onCreate before the views are bound and left public for subclasses; nothing here
     * shows or dismisses it.
     */
    public ProgressDialog progressDialog;

    /**
     * Layout resource passed to setContentView; it must hold drawer_layout, nav_view, toolbar and
     * toolbar_progress for the bindings above to succeed.
     */
    public abstract int getLayoutResId();

    /**
     * String resource id handed to ActionBar.setTitle in onCreate.
     */
    public abstract int getToolbarTitleRes();

    /**
     * The listener lambda only forwards the billing result, so it can be built before the activity
     * has a billing client.
     */
    public BaseDrawerActivity() {
        purchaseUpdateListener = billingResult -> {
            querySubscriptions(billingResult);
        };
    }

    /**
     * A web subscription that is active while no email is stored skips the dialog and opens
     * sign-up directly. Otherwise the title reflects whether an email exists, the positive button
     * opens the subscription screen and the negative button opens login.
     */
    public void showAccountDialog() {

        if (WalletApplication.isSubscriptionWebActive() && FarmUtils.isBlank(WalletApplication.getUserEmail())) {
            startActivity(new Intent(this, SignupActivity.class));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(FarmUtils.isBlank(WalletApplication.getUserEmail())
                        ? R.string.nav_menu_we
                        : R.string.title_farm_account_not_active));

        builder.setMessage(FarmUtils.fromHtml(getString(R.string.message_login_or_create_account)));
        builder.setCancelable(true);

        builder.setPositiveButton(
                R.string.farm_account,
                this::onSubscribeClicked);

        builder.setNegativeButton(
                R.string.login,
                this::onLoginClicked);

        Dialog dialog = builder.create();
        // Styling waits for the show event because AlertDialog.getButton returns null until the
        // dialog has been shown.
        dialog.setOnShowListener(this::styleLoginDialog);
        dialog.show();
    }

    /**
     * Uses the same sign-up shortcut as showAccountDialog; otherwise title, message and positive
     * label all depend on whether an email is stored and on the super-user flag.
     */
    public void showPremiumDialog() {

        if (WalletApplication.isSubscriptionWebActive() && FarmUtils.isBlank(WalletApplication.getUserEmail())) {
            startActivity(new Intent(this, SignupActivity.class));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(FarmUtils.isBlank(WalletApplication.getUserEmail())
                        ? R.string.title_premium_feature
                        : R.string.title_renew_account));

        // Both messages are formatted with the monthly price first and the yearly price second,
        // values that onRemoteConfigFetched may have replaced.
        builder.setMessage(FarmUtils.fromHtml(FarmUtils.isBlank(WalletApplication.getUserEmail()) ?
                String.format(getString(R.string.message_premium_feature), WalletApplication.getMonthlyPrice(), WalletApplication.getYearlyPrice()) :
                String.format(getString(R.string.message_renew_account), WalletApplication.getMonthlyPrice(), WalletApplication.getYearlyPrice())));

        builder.setCancelable(true);

        // Blank email gives farm_account; an email plus super user gives title_renew_subscription;
        // any other email gives okay, and onPremiumActionClicked then only closes the dialog.
        int actionLabel = FarmUtils.isBlank(WalletApplication.getUserEmail()) ?
                R.string.farm_account :
                WalletApplication.isSuperUser() ?
                        R.string.title_renew_subscription :
                        R.string.okay;

        builder.setPositiveButton(actionLabel, this::onPremiumActionClicked);

        builder.setNegativeButton(
                R.string.label_dismiss,
                BaseDrawerActivity::onDismissClicked);

        Dialog dialog = builder.create();
        dialog.setOnShowListener(this::stylePremiumDialog);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public so subclasses can override it; onAppTitleClick forwards header title taps here, and
     * by default the drawer only closes.
     */
    public void onClickAppTitle(View view) {
        mDrawerLayout.closeDrawer(mNavigationView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pass any configuration change to the drawer toggles
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or the bound views would not exist yet.
        setContentView(getLayoutResId());
        progressDialog = new ProgressDialog(this);
        ButterKnife.bind(this);
        // setSupportActionBar has to come first, otherwise getSupportActionBar below returns null
        // and the title and home button are skipped.
        setSupportActionBar(mToolbar);
        // Show menu icon
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            // The home affordance sends android.R.id.home, which onOptionsItemSelected turns into
            // a drawer open or close.
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getToolbarTitleRes());
        }
        // Tint the toolbar progress bar white
        mToolbarProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // Set drawer_header click handler
        View header = mNavigationView.getHeaderView(0);
        // Only the first header view is used, and its drawer_title view must exist or findViewById
        // returns null here.
        header.findViewById(R.id.drawer_title).setOnClickListener(this::onAppTitleClick);
        // Set up the drawer_header
        setupDrawer();

        //------------------------------------
        // Set up the billing client
        //-----------------------------------
        billingClient = com.android.billingclient.api.a_2
                .e(this)
                .b()
                .c(this)
                .a();

        // The anonymous object passed to billingClient.h has two callbacks: a(d_2) and an empty
        // b().
        billingClient.h(
                new r1.d_2() {

                    @Override
                    public void a(@NonNull com.android.billingclient.api.d_2 billingResult) {

                        // When the day's check is already marked, nothing is queried. Otherwise
                        // queries run only for response code 0, but markSubscriptionChecked runs
                        // whatever the code, so a non-zero response still counts as checked.
                        if (!WalletApplication.isSubscriptionCheckedToday()) {
                            System.out.println("Date not set=======================================================");
                            int billingResponse = billingResult.b();
                            if (billingResponse == 0) {
                                // The two queries are issued back to back; this code sets no order
                                // between their callbacks.
                                billingClient.g(h_2.a().b("inapp").a(),
                                        (billingResult1, list) -> onInAppPurchasesRestored(billingResult1, list)
                                );

                                billingClient.g(h_2.a().b("subs").a(),
                                        (billingResult1, list) -> onSubsPurchasesRestored(billingResult1, list)
                                );
                            }
                            WalletApplication.markSubscriptionChecked();
                        } else {
                            System.out.println("We checked======================================================");
                        }
                    }

                    // The result code is not read; an empty list changes nothing, and a non-empty
                    // one is processed and its primary purchase stored as the token.
                    private void onSubsPurchasesRestored(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
                        if (purchases.size() > 0) {
                            processPurchases(purchases);
                            storePurchaseDetails(selectPrimaryPurchase(purchases));
                        }
                    }

                    // Only the first in-app purchase decides the ad-free flag via
                    // updateAdFreeStatus, while an empty list sets the flag to false.
                    private void onInAppPurchasesRestored(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {

                        if (purchases.size() > 0) {
                            processPurchases(purchases);
                            updateAdFreeStatus(purchases.get(0));
                        } else {
                            WalletApplication.setAdsEnabled(false);
                        }
                    }

                    @Override
                    public void b() {

                    }
                });


        //Fetch configuration
        fetchRemoteConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guards against onDestroy running when onCreate never reached the billing setup.
        if (billingClient != null) {
            billingClient.b();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Consumes every toolbar menu click without acting on it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles: it opens a closed drawer and closes an open one.
        if (item.getItemId() == android.R.id.home) {
            // Toggles the drawer on home icon click
            if (!mDrawerLayout.isDrawerOpen(mNavigationView)) {
                mDrawerLayout.openDrawer(mNavigationView);
            } else {
                mDrawerLayout.closeDrawer(mNavigationView);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawer is looked up again by id; its menu items must include remove_ads, prem_text
        // and nav_item_web or the calls below hit null.
        NavigationView nvDrawer = findViewById(R.id.nav_view);
        Menu navMenu = nvDrawer.getMenu();
        MenuItem menuItem = navMenu.findItem(R.id.nav_item_remove_ads);
        MenuItem premItem = navMenu.findItem(R.id.prem_text);
        MenuItem weItem = navMenu.findItem(R.id.nav_item_web);

        // Email stored but web subscription inactive: the remove-ads item gets a red label,
        // renew_subscription for super users and not_active otherwise, plus a red-tinted star_off
        // icon.
        if (!WalletApplication.isSubscriptionWebActive() && !FarmUtils.isBlank(WalletApplication.getUserEmail())) {

            Drawable icon;

            String label = getString(WalletApplication.isSuperUser() ? R.string.title_renew_subscription
                    : R.string.not_active);

            SpannableString text = new SpannableString(label);
            text.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), 0);
            premItem.setTitle(getString(R.string.title_farm_account_not_active));
            menuItem.setTitle(text);
            menuItem.setIcon(android.R.drawable.star_off);
            // mutate gives this item its own drawable copy, so tinting it does not recolor other
            // users of the shared platform star.
            icon = menuItem.getIcon().mutate();
            icon.setColorFilter(getResources().getColor(R.color.bpRed), PorterDuff.Mode.SRC_IN);

        } else if (WalletApplication.isSubscriptionWebActive() && !FarmUtils.isBlank(WalletApplication.getUserEmail())) {
            // Email stored and web subscription active: premium titles and an accent-tinted
            // star_on icon. With no email, neither branch runs and the items keep their current
            // titles.
            premItem.setTitle(getString(R.string.title_premium));
            menuItem.setTitle(getString(R.string.title_premium_account));
            menuItem.setIcon(android.R.drawable.star_on);
            Drawable icon = menuItem.getIcon().mutate();
            icon.setColorFilter(getResources().getColor(R.color.theme_accent), PorterDuff.Mode.SRC_IN);
        }

        // There is no else branch, so once relabelled the web item keeps the my_account title
        // until the menu is rebuilt.
        if (WalletApplication.isLoggedIn()) {
            weItem.setTitle(getString(R.string.my_account));
            weItem.setIcon(R.drawable.web_account);
        }
    }

    /**
     * Every id, including the default case and the early break in remove_ads, still reaches
     * closeDrawer at the end.
     */
    protected void onNavigationItemSelected(@IdRes int menuItemId) {
        Intent intent;
        switch (menuItemId) {
            case R.id.nav_item_field_report:
                openFieldPlanReport();
                break;
            case R.id.nav_item_planting_report:
                openPlantingReport();
                break;
            case R.id.nav_item_treatments_report:
                openTreatmentsReport();
                break;
            case R.id.nav_item_harvest_report:
                openHarvestReport();
                break;
            case R.id.nav_item_notes:
                intent = new Intent(this, NoteListActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_item_share:
                shareApp();
                break;
            case R.id.nav_item_recommend:
                FarmUtils.openWebPage("market://details?id=com.zallevex.crop_manager");
                break;
            case R.id.nav_item_blog:
                FarmUtils.openWebPage("https://www.publisher.example/blog");
                break;
            case R.id.nav_item_related:
                FarmUtils.openWebPage("https://www.publisher.example/our-work");
                break;
            case R.id.nav_item_web:
                openWebAccount();
                break;
            case R.id.nav_item_help:
                intent = new Intent(this, FaqsActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_item_privacy:
                FarmUtils.openWebPage("https://www.publisher.example/apps/my-crop-manager/privacy");
                break;
            case R.id.nav_item_user_guide:
                FarmUtils.openWebPage("https://www.publisher.example/apps/my-crop-manager/user-guide");
                break;
            case R.id.nav_item_remove_ads:
                // Opens subscriptions when no email is stored, or when a super user's web
                // subscription is inactive; any other account breaks out without starting
                // anything.
                if (FarmUtils.isBlank(WalletApplication.getUserEmail())) {
                    intent = new Intent(this, SubscriptionActivity.class);
                } else if (WalletApplication.isSuperUser() && !WalletApplication.isSubscriptionWebActive()) {
                    intent = new Intent(this, SubscriptionActivity.class);
                } else {
                    break;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.nav_item_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_item_web_version:
                // The web version opens only when an email is stored; otherwise the tap just
                // closes the drawer.
                if (!FarmUtils.isBlank(WalletApplication.getUserEmail())) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.publisher.example/"));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        mDrawerLayout.closeDrawer(mNavigationView);
    }

    /**
     * The ad check comes first, so when shouldShowAds is true the premium dialog appears even if
     * the permission would be granted; a refusal shows not_allowed followed by the permission
     * label.
     */
    private void openHarvestReport() {
        Intent intent;

        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else if (WalletApplication.requirePermission(WalletApplication.harvestsReportPermissionLabel, false)) {
            intent = new Intent(this, HarvestReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.harvestsReportPermissionLabel);
        }
    }

    /**
     * Same gate order as openHarvestReport: ad check, then requirePermission with false, then the
     * warning toast.
     */
    private void openPlantingReport() {
        Intent intent;

        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else if (WalletApplication.requirePermission(WalletApplication.plantingsReportPermissionLabel, false)) {
            intent = new Intent(this, PlantingReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.plantingsReportPermissionLabel);
        }
    }

    /**
     * Unlike the other reports there is no ad check; hasPermission alone decides between opening
     * and the warning.
     */
    private void openFieldPlanReport() {
        Intent intent;
        if (WalletApplication.hasPermission(WalletApplication.fieldStatusReportPermissionLabel)) {
            intent = new Intent(this, FieldPlanReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.fieldStatusReportPermissionLabel);
        }
    }

    /**
     * Same gate order as openHarvestReport, using the treatments permission label.
     */
    private void openTreatmentsReport() {
        Intent intent;
        if (WalletApplication.shouldShowAds()) {
            showPremiumDialog();
        } else if (WalletApplication.requirePermission(WalletApplication.treatmentsReportPermissionLabel, false)) {
            intent = new Intent(this, TreatmentsReportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            FarmUtils.showWarningToast(getString(R.string.not_allowed) + WalletApplication.treatmentsReportPermissionLabel);
        }
    }

    /**
     * Only a null token means signed out; any stored string, even an empty one, opens the account
     * screen. The login intent carries a MENU extra.
     */
    private void openWebAccount() {
        Intent intent;
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        String token = sharedPref.getString(getString(R.string.key_token), null);

        if (token == null) {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("MENU", "MENU");
        } else {
            intent = new Intent(this, FarmAccountActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Method-reference target for the header click, forwarding to the public onClickAppTitle so
     * subclass overrides apply.
     */
    private void onAppTitleClick(View view) {
        onClickAppTitle(view);
    }

    /**
     * Must run before onPostCreate and onConfigurationChanged, which use drawerToggle; the
     * overridden drawer callbacks only call super.
     */
    private void setupDrawer() {
        mNavigationView.setNavigationItemSelectedListener(new NavigationItemListener());
        drawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            @Override
            public void onDrawerClosed(View drawerHeader) {
                super.onDrawerClosed(drawerHeader);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };
        // Tie DrawerLayout events to the ActionBarToggle
        mDrawerLayout.setDrawerListener(drawerToggle);
    }

    private void shareApp() {
        // The HTML resource is turned into a Spanned and then flattened with toString, so only
        // plain text is sent.
        Spanned textToShare = FarmUtils.fromHtml(getString(R.string.whatsapp_message));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare.toString());
        // A null chooser title leaves the platform default heading.
        startActivity(Intent.createChooser(sendIntent, null));
    }

    /**
     * This activity is handed to the billing builder's c and implements g_2 through this method.
     * The incoming list is not read; fresh "subs" and "inapp" queries are issued instead, and each
     * result goes through processPurchases.
     */
    @Override
    public void a(
            com.android.billingclient.api.d_2 billingResult,
            List<Purchase> list) {

        billingClient.g(
                h_2.a().b("subs").a(),
                (billingResult1, list1) -> onSubsPurchasesQueried(billingResult1, list1)
        );

        billingClient.g(
                h_2.a().b("inapp").a(),
                (billingResult1, list1) -> onInAppPurchasesQueried(billingResult1, list1)
        );
    }

    /**
     * Purchases are processed only when the result code is 0; any other code drops the list.
     */
    private void onInAppPurchasesQueried(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
        int response = billingResult.b();
        if (response == 0) {
            processPurchases(purchases);
        }
    }

    /**
     * Same rule as onInAppPurchasesQueried, for the "subs" query.
     */
    private void onSubsPurchasesQueried(com.android.billingclient.api.d_2 billingResult, List<Purchase> purchases) {
        int response = billingResult.b();
        if (response == 0) {
            processPurchases(purchases);
        }
    }

    /**
     * Reached through purchaseUpdateListener; a non-zero code skips the query.
     */
    private void querySubscriptions(com.android.billingclient.api.d_2 billingResult) {

        int response = billingResult.b();
        if (response == 0) {
            billingClient.g(h_2.a().b("subs").a(),
                    (billingResult1, list) -> onSubscriptionsQueried(billingResult1, list));
        }
    }

    /**
     * The result code is ignored and each purchase is filtered by isVerifiedPurchase. With at
     * least one survivor its primary purchase is stored and the web subscription set active;
     * nothing here ever sets it inactive.
     */
    private static void onSubscriptionsQueried(
            com.android.billingclient.api.d_2 billingResult,
            List<Purchase> purchases) {
        List<Purchase> verified = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (isVerifiedPurchase(purchase)) {
                verified.add(purchase);
            }
        }
        if (verified.size() > 0) {
            storePurchaseDetails(selectPrimaryPurchase(verified));
            WalletApplication.setSubscriptionWebActive(true);
        }
    }

    /**
     * A purchase counts only when c() is 1 and its b() and f() pass PurchaseSecurity with the app
     * key; an IOException counts as failure.
     */
    private static boolean isVerifiedPurchase(Purchase purchase) {
        if (purchase.c() != 1) {
            return false;
        }
        try {
            return PurchaseSecurity.verifyPurchase(WalletApplication.publicKey, purchase.b(), purchase.f());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Joins e(), a() and d() with ten underscores, so values X, Y and Z give
     * "X__________Y__________Z".
     */
    public static void storePurchaseDetails(Purchase purchase) {
        WalletApplication.setSubscriptionToken(
                purchase.e() +
                        "__________" +
                        purchase.a() +
                        "__________" +
                        purchase.d()
        );
    }

    /**
     * Returns the first auto-renewing purchase, or the first purchase if none renews.
     */
    public static Purchase selectPrimaryPurchase(List<Purchase> purchases) {
        // Callers in this class pass only non-empty lists; an empty list would make get(0) throw
        // IndexOutOfBoundsException.
        for (Purchase purchase : purchases) {
            if (purchase.i()) {
                return purchase;
            }
        }
        return purchases.get(0);
    }

    private boolean verifyPurchaseSignature(String purchase, String signature) {
        try {
            // Checks the purchase data against its signature with the app's public key
            return PurchaseSecurity.verifyPurchase(WalletApplication.publicKey, purchase, signature);
        } catch (IOException e) {
            // An IOException during verification is treated as a failed signature.
            return false;
        }
    }

    /**
     * Returning true marks the tapped item as selected in the NavigationView.
     */
    private class NavigationItemListener implements
            NavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(final MenuItem menuItem) {
            BaseDrawerActivity.this.onNavigationItemSelected(menuItem.getItemId());
            return true;
        }
    }

    /**
     * The loop stops at the first state-1 purchase whose signature fails, so later purchases in
     * the list are not handled. Toasts go through runOnUiThread so they run on the UI thread
     * whichever thread delivered the list.
     */
    void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Purchase states: 1 purchased, 2 pending, 0 unspecified
            if (purchase.c() == 1) {
                if (!verifyPurchaseSignature(purchase.b(), purchase.f())) {
                    runOnUiThread(BaseDrawerActivity::showInvalidPurchaseError);
                    return;
                }

                // When h() is false, billingClient.a is called with params built from e(); the
                // ad-free flag is set only in the else branch, so it is granted on a later pass
                // once h() returns true.
                if (!purchase.h()) {
                    r1.a_2 acknowledgePurchaseParams =
                            r1.a_2.b()
                                    .b(purchase.e())
                                    .a();

                    billingClient.a(
                            acknowledgePurchaseParams,
                            purchaseUpdateListener
                    );
                } else {
                    // Grant entitlement to the user
                    if (purchase.g().contains("com.zallevex.crop_manager.adfree")) {

                        // The check is a substring match, so any g() containing the ad-free id
                        // turns the flag on.
                        WalletApplication.setAdsEnabled(true);
                    }
                }
            } else if (purchase.c() == 2) {
                // State 2 only warns; flags are left unchanged.
                runOnUiThread(BaseDrawerActivity::showPendingPurchaseError);
            } else if (purchase.c() == 0) {
                //Reset ads if purchase revoked
                if (purchase.g().contains("com.zallevex.crop_manager.adfree")) {

                    // State 0 clears the flag, but only for purchases whose g() contains the
                    // ad-free id.
                    WalletApplication.setAdsEnabled(false);
                }
            }
        }
    }

    private static void showInvalidPurchaseError() {
        FarmUtils.showWarningToast("Error : " + "Invalid purchase!");
    }

    private static void showPendingPurchaseError() {
        FarmUtils.showWarningToast("Purchase is Pending. Please complete the transaction!");
    }

    /**
     * The dialog is cancelled before the subscription screen starts.
     */
    private void onSubscribeClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(this, SubscriptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onLoginClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Runs from the show listener, once the buttons exist; the 20-pixel side margins apply to the
     * positive button only.
     */
    private void styleLoginDialog(DialogInterface dialog) {
        AlertDialog alert = (AlertDialog) dialog;

        Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setBackgroundColor(getResources().getColor(R.color.theme_accent));
        buttonNegative.setTextColor(getResources().getColor(R.color.bpWhite));

        Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        buttonNegative.setTextColor(getResources().getColor(R.color.bpWhite));
        buttonPositive.setTextColor(getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(20, 0, 20, 0);
        buttonPositive.setLayoutParams(layoutParams);
    }

    /**
     * Same colors and margins as styleLoginDialog, applied to the premium dialog.
     */
    private void stylePremiumDialog(DialogInterface dialog) {
        AlertDialog alert = (AlertDialog) dialog;

        Button buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setBackgroundColor(getResources().getColor(R.color.theme_accent));
        buttonNegative.setTextColor(getResources().getColor(R.color.bpWhite));

        Button buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        buttonNegative.setTextColor(getResources().getColor(R.color.bpWhite));
        buttonPositive.setTextColor(getResources().getColor(R.color.bpWhite));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(20, 0, 20, 0);
        buttonPositive.setLayoutParams(layoutParams);
    }

    /**
     * Mirrors the label choice in showPremiumDialog: only a blank email or a super user opens
     * subscriptions, so the okay label just closes the dialog.
     */
    private void onPremiumActionClicked(DialogInterface dialog, int which) {
        dialog.cancel();

        if (FarmUtils.isBlank(WalletApplication.getUserEmail()) || WalletApplication.isSuperUser()) {
            Intent intent = new Intent(this, SubscriptionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private static void onDismissClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Sets the flag to whether c() is 1, so a purchase in any other state turns it off; purchases
     * without the ad-free id leave it unchanged.
     */
    void updateAdFreeStatus(Purchase purchase) {
        if (purchase.g().contains("com.zallevex.crop_manager.adfree")) {

            WalletApplication.setAdsEnabled(purchase.c() == 1);
        }
    }

    /**
     * Price defaults from getPriceMap are set before the settings and the fetch, so a failed fetch
     * keeps those defaults. The completion lambda hands the same remoteConfig instance to
     * onRemoteConfigFetched.
     */
    void fetchRemoteConfig() {
        com.google.firebase.remoteconfig.a_2 remoteConfig = com.google.firebase.remoteconfig.a_2.j();
        n_2 configSettings = new n_2.b_2()
                .d(7200L)
                .c();

        remoteConfig.v(WalletApplication.getPriceMap());
        remoteConfig.t(configSettings);

        remoteConfig.i().b(
                this,
                task -> onRemoteConfigFetched(remoteConfig, task)
        );
    }

    /**
     * Prices are stored only when task.o() is true; otherwise the stored monthly and yearly prices
     * stay as they were.
     */
    private static void onRemoteConfigFetched(
            com.google.firebase.remoteconfig.a_2 remoteConfig,
            j_2 task) {

        if (task.o()) {
            //Fetch the remote config price strings
            String monthCharge = remoteConfig.l("monthly_price");
            String yearCharge = remoteConfig.l("yearly_price");
            Log.d("TAG", "Config params updated===========Monthly: "
                    + monthCharge + ", Yearly: " + yearCharge
            );

            WalletApplication.setMonthlyPrice(monthCharge);
            WalletApplication.setYearlyPrice(yearCharge);
        }
    }
}

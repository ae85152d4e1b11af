package com.zallevex.crop_manager.ui.sync;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TaskAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;
import com.zallevex.crop_manager.ui.home.HomeActivity;
import com.zallevex.crop_manager.ui.passcode.PasscodeActivity;
import com.bumptech.glide.Glide;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.File;
import java.util.Locale;

import app.helper.FarmUtils;
import model.LogoutResponse;
import model.PictureResponse;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.FarmSyncManager;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Account screen. It shows the signed-in user and farm from shared preferences, the subscription
 * state and the number of records not yet uploaded. It offers sync, avatar upload, renewal and
 * logout.
 */
public class FarmAccountActivity extends PasscodeActivity {

    @BindView(R.id.avatar) ImageView picture;
    @BindView(R.id.tvFarmName) TextView tvFarmName;
    @BindView(R.id.tvName) TextView tvName;
    @BindView(R.id.emailTV) TextView tvEmail;
    @BindView(R.id.lastRefreshDate) TextView lastRefreshDate;
    @BindView(R.id.numberNotUploaded) TextView numberNotUploaded;
    @BindView(R.id.tvCountry) TextView tvCountry;
    @BindView(R.id.tvContact) TextView tvContact;
    @BindView(R.id.btnRenew) Button btnRenew;
    @BindView(R.id.btnGuide) Button btnGuide;
    @BindView(R.id.fab_sync) ExtendedFloatingActionButton fabSync;
    @BindView(R.id.tvRole) TextView tvRole;
    @BindView(R.id.camera) ImageView buttonAddPicture;
    @BindView(R.id.expiredRow) TableRow expiredRow;
    @BindView(R.id.expiryDate) TextView expiryDate;
    @BindView(R.id.expired_time) TextView expired_time;
    @BindView(R.id.subscriptionError) LinearLayout subscriptionError;

    private ProgressDialog progressDialog;
    /**
     * Compared in onActivityResult to recognise the image picker's result.
     */
    private static int pickImageRequestCode = 101;


    /**
     * Content URIs ask the content resolver for the MIME type. File URIs go by the extension,
     * lowercased with Locale.US. Any other scheme, or an unknown type, gives null.
     */
    private String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        String scheme = uri.getScheme();
        switch (scheme) {
            case ContentResolver.SCHEME_CONTENT:
                ContentResolver cr = context.getContentResolver();
                mimeType = cr.getType(uri);
                break;
            case ContentResolver.SCHEME_FILE:
                String fileExtension = MimeTypeMap
                        .getFileExtensionFromUrl(uri.toString())
                        .toLowerCase(Locale.US);
                mimeType = MimeTypeMap
                        .getSingleton()
                        .getMimeTypeFromExtension(fileExtension);
                break;
        }
        return mimeType;
    }

    private void openSubscriptionActivity(View view) {
        Intent intent = new Intent(this, SubscriptionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * The guide button and the subscription error banner open the same user-guide page.
     */
    private static void onGuideClicked(View view) {
        FarmUtils.openWebPage("https://www.vendor.example/apps/farmapp/user-guide/farm-account");
    }

    private static void onSubscriptionErrorClicked(View view) {
        FarmUtils.openWebPage("https://www.vendor.example/apps/farmapp/user-guide/farm-account");
    }
    /**
     * Sync reuses the activity's shared progress dialog, which is dismissed on pause, on back and
     * on destroy.
     */
    private void runSync(View view){FarmSyncManager farmSyncManager = new FarmSyncManager(this, progressDialog, false);
        farmSyncManager.start();
    }
    /**
     * Only PNG and JPEG images are offered for the avatar.
     */
    private void pickPicture(View view) {String[] picMimes = new String[3];
        picMimes[0] = "image/png";
        picMimes[1] = "image/jpg";
        picMimes[2] = "image/jpeg";
        ImagePicker.with(this)
                .galleryMimeTypes(picMimes)
                .crop()
                .compress(2048)
                .maxResultSize(1080, 1080)
                .start(pickImageRequestCode);

    }

    /**
     * Opens the store's subscriptions page for this package. If no app can handle the link, a
     * warning toast is shown instead.
     */
    private void openPlayStoreSubscriptions() {
        String packageName = WalletApplication.getAppContext().getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package="+packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FarmUtils.showWarningToast("Can't open the browser");
            e.printStackTrace();
        }
    }

    /**
     * Clears only the token and the farm name. Name, role, email and avatar stay stored. finish()
     * removes this screen, so leaving login does not come back here.
     */
    public void clearSessionAndGoToLogin(){
        Context context = WalletApplication.getAppContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Writing null for a key removes it from SharedPreferences.
        editor.putString(context.getString(R.string.key_token), null);
        editor.putString(context.getString(R.string.key_farm_name), null);
        editor.apply();
        Intent intent = new Intent(FarmAccountActivity.this, LoginActivity.class);
        intent.putExtra("MENU", "MENU");
        startActivity(intent);
        finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is checked first, so a cancelled or failed pick never reaches the upload. An
        // OK result for any other request code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == pickImageRequestCode) {
                Uri uri = data.getData();
                File file = new File(uri.getPath());

                // The file is sent as multipart field "picture" under its own file name, with the
                // type from getMimeType.
                RequestBody requestFile = RequestBody.create(MediaType.parse(getMimeType(this, uri)), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

                ProgressDialog pd = new ProgressDialog(this);
                ApiClient.getInstance().getApiService().uploadPicture(WalletApplication.getAuthorizationHeader(), body)
                        .enqueue(new ApiCallback<PictureResponse>(this, pd,"Uploading picture....") {
                    @Override
                    public void onError(String msg) {
                        // A timeout gets the more specific message that internet is needed to
                        // upload the picture.
                        if(getString(R.string.connection_timeout).equals(msg)) msg = getString(R.string.internet_needed_to_upload_picture);
                        FarmUtils.showWarningToast(msg);
                        if (pd.isShowing()){
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(PictureResponse response) {
                        // An empty path means there is nothing to store or show. The stored path
                        // is what onCreate loads on later visits.
                        if(!"".equals(response.getPicture())){
                            Context context = WalletApplication.getAppContext();
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            prefs.edit().putString(context.getString(R.string.key_user_avatar), response.getPicture()).apply();
                            Glide.with(FarmAccountActivity.this)
                                    .load(HttpUrl.get(ApiClient.getBaseUrl()).resolve("/" + response.getPicture()).toString())
                                    .skipMemoryCache(true)
                                    .into(picture);
                        }
                    }
                });
            }
        } else if (resultCode == 64) {
            // the image picker reports an error with this result code
            FarmUtils.showWarningToast(ImagePicker.getError(data));
        } else {
            // Any other non-OK result, including a picker closed without a choice, is reported as
            // cancelled.
            FarmUtils.showWarningToast("Cancelled");
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this screen and opens HomeActivity rather than returning to the
        // previous screen.
        super.onBackPressed();
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        Intent intent = new Intent(FarmAccountActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_account);
        // Binding must follow setContentView so the @BindView fields find their views; all view
        // code below depends on it.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_account));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

        // One dialog per activity instance, shared with sync; it is created before any listener
        // can use it.
        progressDialog = new ProgressDialog(this);

        Animation animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        tvName.setText(prefs.getString(getString(R.string.key_user_name), "N/A"));
        String role = prefs.getString(getString(R.string.key_user_role), null);

        String lastRefresh = WalletApplication.getLastRefreshDate();

        // With an inactive web subscription, super users also get the renew button. Other users
        // only see the blinking banner, and their renew button keeps its layout visibility.
        boolean isWebSubscriptionActive = WalletApplication.isSubscriptionWebActive();
        //if is a super user, check if we have a subscription
        if(WalletApplication.isSuperUser()){
            if(!isWebSubscriptionActive) {
                btnRenew.setVisibility(View.VISIBLE);
                subscriptionError.setVisibility(View.VISIBLE);
                expiryDate.setTextColor(getResources().getColor(R.color.bpRed));
                expiryDate.setText(R.string.not_active);
                subscriptionError.startAnimation(animBlink);
            }
            else{
                btnRenew.setVisibility(View.GONE);
                subscriptionError.setVisibility(View.GONE);
                expiryDate.setTextColor(getResources().getColor(R.color.theme_primary));
                expiryDate.setText(R.string.active);
                subscriptionError.clearAnimation();
            }

        } else{
            if(!isWebSubscriptionActive) {
                subscriptionError.setVisibility(View.VISIBLE);
                subscriptionError.startAnimation(animBlink);
                expiryDate.setTextColor(getResources().getColor(R.color.bpRed));
                expiryDate.setText(R.string.not_active);
            }
            else{
                expiryDate.setTextColor(getResources().getColor(R.color.theme_primary));
                expiryDate.setText(R.string.active);
                subscriptionError.setVisibility(View.GONE);
                subscriptionError.clearAnimation();
            }
        }
        // A non-blank status replaces the active/not active text. It must contain the "_____"
        // separator, because index 1 is read unconditionally. For example, "A_____B" shows "A" as
        // the status and B formatted by toDisplayMonthDate.
        String subscriptionStatusText = WalletApplication.getSubscriptionStatus();
        if(!FarmUtils.isBlank(subscriptionStatusText)){
            expired_time.setText(FarmUtils.toDisplayMonthDate(subscriptionStatusText.split("_____")[1]));
            expiryDate.setText(subscriptionStatusText.split("_____")[0]);
        }
        if (lastRefresh != null)
            lastRefreshDate.setText(lastRefresh);
        else
            lastRefreshDate.setText("N/A");

        // With no stored role, the role text stays as laid out. A super user is shown as farm
        // owner whatever role is stored. "manager" must match exactly.
        if (role != null) {
            if(WalletApplication.isSuperUser())
                tvRole.setText(getString(R.string.farm_owner));
            else if(role.equals("manager"))
                tvRole.setText(getString(R.string.role_farm_manager));
            else
                tvRole.setText(getString(R.string.role_data_entrant));
        }

        tvEmail.setText(prefs.getString(getString(R.string.key_user_email), "N/A"));
        tvFarmName.setText(prefs.getString(getString(R.string.key_farm_name), "N/A"));
        tvCountry.setText(prefs.getString(getString(R.string.key_farm_country), "--"));
        tvContact.setText(prefs.getString(getString(R.string.key_farm_contact), "--"));

        DatabaseAdapter cropAdapter = CropAdapter.getInstance();
        DatabaseAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
        DatabaseAdapter incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
        DatabaseAdapter incomeAdapter = IncomeAdapter.getInstance();
        DatabaseAdapter expenseAdapter = ExpenseAdapter.getInstance();
        DatabaseAdapter plantingAdapter = PlantingAdapter.getInstance();
        DatabaseAdapter treatmentAdapter = TreatmentAdapter.getInstance();
        DatabaseAdapter taskAdapter = TaskAdapter.getInstance();
        DatabaseAdapter harvestAdapter = HarvestAdapter.getInstance();
        DatabaseAdapter fieldAdapter = FieldAdapter.getInstance();
        DatabaseAdapter varietyAdapter = CropVarietyAdapter.getInstance();

        // Sum of unsynced records across eleven adapters. A new synced table must have its adapter
        // added here or its records are not counted.
        int notUploadedTotal = cropAdapter.getUnSyncedCount() +
                expenseCategoryAdapter.getUnSyncedCount()+
                plantingAdapter.getUnSyncedCount()+
                treatmentAdapter.getUnSyncedCount()+
                incomeCategoryAdapter.getUnSyncedCount()+
                incomeAdapter.getUnSyncedCount()+
                expenseAdapter.getUnSyncedCount()+
                fieldAdapter.getUnSyncedCount()+
                varietyAdapter.getUnSyncedCount()+
                harvestAdapter.getUnSyncedCount()+
                taskAdapter.getUnSyncedCount();

        // The int is turned into a string; setText(int) would treat the number as a resource id.
        numberNotUploaded.setText(""+notUploadedTotal);
        // A non-zero count blinks in red; zero stops the blink and uses the theme colour.
        if(notUploadedTotal > 0){
            numberNotUploaded.startAnimation(animBlink);
            numberNotUploaded.setTextColor(Color.RED);
        }
        else{
            numberNotUploaded.clearAnimation();
            numberNotUploaded.setTextColor(getResources().getColor(R.color.theme_primary));
        }

        // add event listeners
        btnRenew.setOnClickListener(view-> openSubscriptionActivity(view) );
        btnGuide.setOnClickListener(view-> onGuideClicked(view) );
        subscriptionError.setOnClickListener(view-> onSubscriptionErrorClicked(view) );
        fabSync.setOnClickListener(view-> runSync(view));

        // The avatar is loaded only when a path is stored; the path is joined to the same server
        // address used after an upload.
        if(!FarmUtils.isBlank(WalletApplication.getUserAvatar()))
            Glide.with(this)
                    .load(HttpUrl.get(ApiClient.getBaseUrl()).resolve("/" + WalletApplication.getUserAvatar()).toString())
                    .skipMemoryCache(true)
                    .into(picture);
        buttonAddPicture.setOnClickListener(view-> pickPicture(view));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.more, menu);
        // Only super users see the cancel-subscription item. The "more" menu must contain that id,
        // or findItem returns null here.
        if(!WalletApplication.isSuperUser()){
            MenuItem cancelSubscriptionOption = menu.findItem(R.id.cancel_subscription);
            cancelSubscriptionOption.setVisible(false);
        }
        return true;
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){


            // Logout goes through the server first; local session data is cleared only on success
            // or on an "Unauthenticated." error.
            case R.id.logout:
                logoutFromServer();
                return true;

            case R.id.cancel_subscription:
                openPlayStoreSubscriptions();
                return true;

            // Sets RESULT_CANCELED and finishes, then still hands the item to the superclass.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return super.onOptionsItemSelected(item);
        }
        // Unhandled items return false without reaching the superclass.
        return false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the shared dialog from staying on screen while the activity is in the background.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onStart() {
        super.onStart();

    }

    public void logoutFromServer() {

        ProgressDialog pd = new ProgressDialog(this);
        ApiClient.getInstance().getApiService().logout(WalletApplication.getAuthorizationHeader())
                .enqueue(new ApiCallback<LogoutResponse>(this, pd,"Logging you out..") {
            @Override
            public void onError(String msg) {
                // Only this exact message ends the local session; any other error keeps the user
                // signed in. The message is shown as a toast in both cases.
                if(msg.equals("Unauthenticated.")){
                    clearSessionAndGoToLogin();
                }
                FarmUtils.showWarningToast(msg);
            }

            @Override
            public void onSuccess(LogoutResponse response) {
                    clearSessionAndGoToLogin();
            }
        });
    }
}

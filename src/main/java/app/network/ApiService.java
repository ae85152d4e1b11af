/*
 * Retrofit interface in which each method returns a Call, and no request goes out until the caller
 * executes or enqueues it. login and register send form fields and return a LoginResponse; every
 * other method carries the Authorization header. Uploads post a list of model beans and get back a
 * list of SyncResult, while downloads return one typed page per call, such as FieldSyncPage for
 * fields. The model bean for each path is fixed here, for example Application for treatments and
 * TaskPlan for tasks.
 */
package app.network;

import java.util.List;

import app.farm.model.AccountSettings;
import app.farm.model.Application;
import app.farm.model.CropProfile;
import app.farm.model.CropVariety;
import app.farm.model.Expense;
import app.farm.model.FieldRecord;
import app.farm.model.Harvest;
import app.farm.model.Income;
import app.farm.model.NamedItem;
import app.farm.model.NamedRecord;
import app.farm.model.Planting;
import app.farm.model.TaskPlan;
import app.paging.CropSyncPage;
import app.paging.CropVarietySyncPage;
import app.paging.ExpenseCategorySyncPage;
import app.paging.ExpenseSyncPage;
import app.paging.FieldSyncPage;
import app.paging.HarvestSyncPage;
import app.paging.IncomeCategorySyncPage;
import app.paging.IncomeSyncPage;
import app.paging.PlantingSyncPage;
import app.paging.TaskSyncPage;
import app.paging.TreatmentSyncPage;
import app.response.DeletedRecords;
import app.response.FarmProfile;
import app.response.LoginResponse;
import app.response.SyncResult;
import model.LogoutResponse;
import model.PictureResponse;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The farm server's API, relative to ApiClient's base URL. {@code auth} is
 * WalletApplication.getAuthorizationHeader() ("Bearer &lt;token&gt;"); when it is null Retrofit
 * sends no Authorization header. The download endpoints take the device id (first open time), the
 * uids already synced (first sync only), the first-sync flag and the two halves of the stored sync
 * marker.
 */
public interface ApiService {

    // Account

    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> login(@Field("email") String email, @Field("password") String password);

    /**
     * Four form fields; the account name and the farm name are sent separately.
     */
    @FormUrlEncoded
    @POST("register")
    Call<LoginResponse> register(@Field("name") String name, @Field("farmName") String farmName,
                                 @Field("email") String email, @Field("password") String password);

    /**
     * Sends no body, only the Authorization header.
     */
    @POST("logout")
    Call<LogoutResponse> logout(@Header("Authorization") String auth);

    /**
     * This GET reads the profile. The POST below on the same path sends an AccountSettings body,
     * and both return FarmProfile.
     */
    @GET("profile")
    Call<FarmProfile> getFarmProfile(@Header("Authorization") String auth);

    @POST("profile")
    Call<FarmProfile> requestFarmProfile(@Header("Authorization") String auth, @Body AccountSettings settings);

    /**
     * Same body and response type as the POST to profile, but on a different path.
     */
    @POST("account/settings")
    Call<FarmProfile> postAccountSettings(@Header("Authorization") String auth, @Body AccountSettings settings);

    @Multipart
    @POST("profile/picture")
    Call<PictureResponse> uploadPicture(@Header("Authorization") String auth, @Part MultipartBody.Part picture);

    // Deletions made on other devices

    @GET("deletions")
    Call<DeletedRecords> getDeletions(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
                                      @Query("marker") String marker, @Query("flag") String flag);

    // Uploads: one SyncResult per record

    @POST("expense-categories")
    Call<List<SyncResult>> postExpenseCategories(@Header("Authorization") String auth, @Body List<NamedItem> records);

    /**
     * Income categories use NamedRecord and expense categories use NamedItem; the two types have
     * the same uid and name fields.
     */
    @POST("income-categories")
    Call<List<SyncResult>> postIncomeCategories(@Header("Authorization") String auth, @Body List<NamedRecord> records);

    @POST("fields")
    Call<List<SyncResult>> postFields(@Header("Authorization") String auth, @Body List<FieldRecord> records);

    @POST("crops")
    Call<List<SyncResult>> postCrops(@Header("Authorization") String auth, @Body List<CropProfile> records);

    @POST("crop-varieties")
    Call<List<SyncResult>> postCropVarieties(@Header("Authorization") String auth, @Body List<CropVariety> records);

    /**
     * Each Planting carries crop, variety and field uids as strings, and this interface sends them
     * as they were set.
     */
    @POST("plantings")
    Call<List<SyncResult>> postPlantings(@Header("Authorization") String auth, @Body List<Planting> records);

    /**
     * The treatments path takes Application beans, and each list element yields one SyncResult.
     */
    @POST("treatments")
    Call<List<SyncResult>> postTreatments(@Header("Authorization") String auth, @Body List<Application> records);

    @POST("tasks")
    Call<List<SyncResult>> postTasks(@Header("Authorization") String auth, @Body List<TaskPlan> records);

    /**
     * Harvests go up as Harvest beans, with quantities as floats and money as doubles.
     */
    @POST("harvests")
    Call<List<SyncResult>> postHarvests(@Header("Authorization") String auth, @Body List<Harvest> records);

    /**
     * Income beans go up with their category, field, planting and harvest uids as plain strings.
     */
    @POST("incomes")
    Call<List<SyncResult>> postIncomes(@Header("Authorization") String auth, @Body List<Income> records);

    @POST("expenses")
    Call<List<SyncResult>> postExpenses(@Header("Authorization") String auth, @Body List<Expense> records);

    // Downloads, page by page

    @GET("expense-categories")
    Call<ExpenseCategorySyncPage> getExpenseCategories(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    /**
     * These downloads share one set of query parameters. Retrofit writes isFirstSync as "true" or
     * "false" and drops any String query passed as null, so a null syncedIds is left out of the
     * URL.
     */
    @GET("income-categories")
    Call<IncomeCategorySyncPage> getIncomeCategories(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    @GET("fields")
    Call<FieldSyncPage> getFields(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    /**
     * The response is a CropSyncPage, a SyncPage of CropProfile records.
     */
    @GET("crops")
    Call<CropSyncPage> getCrops(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    /**
     * The response is a CropVarietySyncPage, a SyncPage of CropVariety records.
     */
    @GET("crop-varieties")
    Call<CropVarietySyncPage> getCropVarieties(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    /**
     * Pages carry Planting beans; their uid links arrive as the server sends them.
     */
    @GET("plantings")
    Call<PlantingSyncPage> getPlantings(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    @GET("treatments")
    Call<TreatmentSyncPage> getTreatments(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    @GET("tasks")
    Call<TaskSyncPage> getTasks(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    /**
     * The response is a HarvestSyncPage, a SyncPage of Harvest records.
     */
    @GET("harvests")
    Call<HarvestSyncPage> getHarvests(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    @GET("incomes")
    Call<IncomeSyncPage> getIncomes(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);

    /**
     * The response is an ExpenseSyncPage, a SyncPage of Expense records.
     */
    @GET("expenses")
    Call<ExpenseSyncPage> getExpenses(@Header("Authorization") String auth, @Query("firstOpenTime") String firstOpenTime,
            @Query("syncedIds") String syncedIds, @Query("isFirstSync") boolean isFirstSync,
            @Query("marker") String marker, @Query("flag") String flag);
}

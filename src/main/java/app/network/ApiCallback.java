/*
 * Adapts Retrofit's Callback to two abstract hooks: onSuccess gets an HTTP 200 body and onError
 * gets a message string, so callers implement only those. onResponse first dismisses the optional
 * progress dialog and then sorts the answer by status code. onFailure maps the thrown exception to
 * a localized message. Both paths feed onError and may show a warning toast through FarmUtils. The
 * context serves string lookups and, in onResponse, is cast to Activity, so it must be an
 * Activity.
 */
package app.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.zallevex.crop_manager.R;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.helper.FarmUtils;

public abstract class ApiCallback<T> implements Callback<T> {

    private Context context;
    /**
     * Null unless the three-argument constructor built it; both callbacks check for null before
     * dismissing it.
     */
    private ProgressDialog progressDialog;
    /**
     * Read only in onFailure; it stays true when the one-argument constructor is used.
     */
    private boolean showToast = true;
    /**
     * When false, onFailure returns at once, before dismissing the dialog or calling onError.
     */
    private boolean showErrors = true;

    /**
     * Generic retrofit listener.
     */
    public ApiCallback(Context context, boolean showToast) {
        this.context = context;
        this.showToast = showToast;
    }

    /**
     * Generic retrofit listener. Shows a toast message in case of errors.
     */
    public ApiCallback(Context context) {
        this.context = context;
    }

    /**
     * Generic retrofit listener. Shows a progress dialog and a toast message in case of errors.
     */
    public ApiCallback(Context context, ProgressDialog progressDialog, String message) {
        this.progressDialog = progressDialog;
        this.context = context;
        // The dialog is shown here in the constructor, cannot be closed by a tap outside it, and
        // is dismissed later by onResponse or onFailure.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The cast throws ClassCastException when context is not an Activity. The dialog is
        // dismissed only while that activity is not finishing.
        if (!((Activity) context).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Only exactly 200 counts as success: a 201 or 204 falls into the last branch and reaches
        // onError with the generic message.
        if (response.code() == 200) {
            onSuccess(response.body());
        } else if (response.code() == 401) {
            // A 401 body is parsed as JSON and its "message" is passed on, or "error" when message
            // is null. If reading or parsing fails, onError gets a generic message.
            String errorMessage;
            try {
                JSONObject jObjError = new JSONObject(response.errorBody().string());
                errorMessage = jObjError.getString(jObjError.isNull("message") ? "error" : "message");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                errorMessage = context.getString(R.string.something_wrong);
            }
            try {
                onError(errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any other code is logged, passed to onError with a generic message and shown as a
            // generic toast whatever showToast says.
            try {
                Log.d("RetrofitCallback", "onResponse: " + "  " + response.code() + "    , " + "error: " + (response.errorBody() != null ? response.errorBody().string() : ""));
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                onError(context.getString(R.string.something_wrong));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FarmUtils.showWarningToast(context.getString(R.string.something_wrong));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!showErrors) return;
        t.printStackTrace();

        String displayMessage;
        // The three network exceptions extend IOException, so they must be tested before it;
        // otherwise a timeout would show its raw exception message.
        if (t instanceof SocketTimeoutException) {
            displayMessage = context.getString(R.string.connection_timeout);
        } else if (t instanceof UnknownHostException) {
            displayMessage = context.getString(R.string.nointernet);
        } else if (t instanceof ConnectException) {
            displayMessage = context.getString(R.string.server_not_responding);
        } else if (t instanceof JSONException || t instanceof JsonParseException) {
            displayMessage = context.getString(R.string.parse_error);
        } else if (t instanceof IOException) {
            // getMessage can return null, and that null is then passed to onError and to the
            // toast.
            displayMessage = t.getMessage();
        } else {
            t.printStackTrace();
            displayMessage = context.getString(R.string.something_wrong);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            // onError may throw JSONException; it is only printed, so the toast below still shows.
            onError(displayMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (showToast) {
            FarmUtils.showWarningToast(displayMessage);
        }
    }

    public abstract void onSuccess(T response);

    public abstract void onError(String message) throws JSONException;
}

/*
 * Sends each backend request of the commissioning app asynchronously through Retrofit and reduces
 * its outcome to exactly one call on an ApiCallbacks object: onSuccess, onError or onFailure.
 * Every method first builds a Call from ApiClient, then enqueues it and sorts the response by
 * status. A 2xx reply with a body goes to onSuccess. A 400 reply is parsed for a server message.
 * In most methods a 401 raises the static AppConstance.IS_TOKEN_EXPIRE flag and reports the bare
 * code through onFailure. Any other outcome becomes a localized message read through the stored
 * context. Login is the one request that uses the auth adapter and writes the returned token into
 * preferences before the caller hears of it.
 */
package com.lansatec.sunsights.commissioningapp.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.gateway.ResponseGatewayProperty;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.RequestGatewayReplacement;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.ResponseGatewayBackup;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.ResponseGatewayReplacement;
import com.lansatec.sunsights.commissioningapp.pojo.inspectionimage.ResponseInspectionImage;
import com.lansatec.sunsights.commissioningapp.pojo.sitedata.ResponseSiteData;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.ResponseSiteInspection;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.SiteInspectionData;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.ResponseSiteList;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.pojo.user.ResponseUserDetails;
import com.lansatec.sunsights.commissioningapp.pojo.widgetsdata.ResponseWidgetsData;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds one ApiClient for its whole life but creates a fresh ApiInterface proxy on every request,
 * so one manager can serve any number of calls. Every public method is void and only enqueues, so
 * results reach the caller solely through the callbacks, after the method has already returned.
 */
public class RestApiManager {
    /**
     * Key read from a 400 reply to the token request; its text is handed to onError unchanged.
     */
    private static final String ERROR_DESCRIPTION = "error_description";
    /**
     * Key read from most 400 error bodies. Its value is trimmed by two characters at each end
     * before it is shown, except in downloadSiteInspectionImageApi, which passes it on whole.
     */
    private static final String ERROR_LIST = "errorList";
    private static final String ERROR_DATA = "data";
    /**
     * Supplies both the auth adapter used for login and the adapter used by every other request;
     * built once, from the same context kept below.
     */
    private ApiClient apiClient;
    /**
     * Read inside the callbacks, after the request returns, to resolve string resources and, on
     * login, to reach the token preferences, so it has to stay usable until those callbacks have
     * run.
     */
    public Context mContext;
    /**
     * Used only by the URL log line in saveInspectionDataApi.
     */
    private String TAG = RestApiManager.class.getSimpleName();

    /**
     * Nothing is sent here; the context is handed to ApiClient and also kept for resource lookups
     * in the callbacks.
     */
    public RestApiManager(Context context) {
        this.apiClient = new ApiClient(context);
        mContext = context;
    }

    // Encodes a value for use in an application/x-www-form-urlencoded body.
    private static String encodeFormValue(String value) {
        // A null value comes back as null, and String.format in authenticationApi then writes the
        // four letters null into the form body in its place.
        if (value == null) {
            return null;
        }
        try {
            // Turns spaces into + and reserved characters into percent escapes of their UTF-8
            // bytes. For example, a b&c becomes a+b%26c, so an & or = inside a user name or
            // password cannot split the body into extra fields.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected
            // to run; if it did, the value would be sent as it is.
            return value;
        }
    }

    /**
     * Requests an access token with the password grant and, on success, replaces the stored token
     * before telling the caller. It has no 401 branch: every failure status other than 400, 401
     * included, ends in the generic server-down message, and IS_TOKEN_EXPIRE is left as it is.
     */
    public void authenticationApi(final String userName, final String password,
                                  final ApiCallbacks apiCallbacks) {
        // Built from getAuthAdapter, the one place in this class that does not use
        // getAdapter(mContext).
        ApiInterface apiInterface = apiClient.getAuthAdapter().create(ApiInterface.class);

        // Builds the form body by hand, so only the two user-supplied values need encoding; the
        // other fields are fixed text. With user a b and password x&y, the body starts
        // grant_type=password&username=a+b&password=x%26y and ends with the two client fields.
        String grantType = String.format("grant_type=%s&username=%s&password=%s"
                        + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET",
                "password", encodeFormValue(userName), encodeFormValue(password)
        );

        // The hand-built string is sent as a form-urlencoded UTF-8 request body, so the server
        // parses it exactly as written above.
        Call<TokenResponse> call = apiInterface
                .requestAccessToken(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), grantType));

        // Only exceptions thrown while enqueuing are caught here; the request outcome itself
        // arrives later, in onResponse or onFailure.
        try {
            call.enqueue(new Callback<TokenResponse>() {
                @Override
                public void onResponse(Call<TokenResponse> call,
                                       Response<TokenResponse> response) {

                    // isSuccessful accepts any 2xx status, but a 2xx reply that has no body is
                    // still reported as an error, so onSuccess never receives null.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // The old token is cleared and the new response saved under TOKEN_DATA
                            // before onSuccess runs, so both preference calls have been made by
                            // the time code reached from onSuccess looks for the token.
                            PreferenceConnector.clearToken(mContext);
                            PreferenceConnector.saveTokenData(mContext, AppConstance.TOKEN_DATA, response.body());
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            // A 2xx reply that has no body leaves the stored token untouched,
                            // because clearToken is only reached inside the non-null branch.
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        // Only a 400 is read for a server message; every other failure status gets
                        // the generic server-down text.
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    // The error body can be read only once. A read failure,
                                    // malformed JSON or a missing error_description key all throw
                                    // into the catch below and become the server-down message.
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    // For an error body such as {"error_description":"Bad
                                    // credentials"}, the caller receives Bad credentials as the
                                    // message.
                                    String error_description = object.getString(ERROR_DESCRIPTION);
                                    apiCallbacks.onError(error_description);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<TokenResponse> call,
                                      Throwable throwable) {
                    // Covers network failures and failures to convert the reply. The throwable's
                    // message, which can be null, goes straight to onError without any resource
                    // text.
                    apiCallbacks.onError(throwable.getMessage());
                }
            });
        } catch (Exception e) {
            // Reached only if enqueue itself throws. The caller still receives a single onError,
            // carrying the exception's localized message.
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }


    /**
     * Posts a gateway replacement request and forwards the parsed response. On a 400 it passes the
     * whole error JSON as text instead of one extracted message, so callers get a JSON string
     * there and must pick out fields themselves.
     */
    public void gatewayReplacementApi(RequestGatewayReplacement requestGatewayReplacement, int siteInstallationType,
                                      final ApiCallbacks apiCallbacks) {

        // The request object is serialised to JSON with Gson and sent as the body.
        // siteInstallationType travels as a separate argument of the interface method.
        Call<ResponseGatewayReplacement> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class)
                .requestGatewayReplacement(
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                                new Gson().toJson(requestGatewayReplacement)), siteInstallationType);

        // The Call and its JSON body are built above this try, so an exception from Gson or the
        // adapter reaches the caller directly instead of turning into onError.
        try {
            call.enqueue(new Callback<ResponseGatewayReplacement>() {
                @Override
                public void onResponse(Call<ResponseGatewayReplacement> call,
                                       Response<ResponseGatewayReplacement> response) {
                    // Any 2xx status with a non-null body counts as success; the body is passed on
                    // unchecked.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        // The three non-2xx branches are exclusive: 400 yields the error JSON, 401
                        // yields the bare code, and every other status yields the server-down
                        // text.
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    // JSONObject.toString re-serialises the parsed body, so the
                                    // caller receives compact JSON text rather than the exact
                                    // bytes the server sent. A body that is not a JSON object
                                    // fails to parse and lands in the catch.
                                    apiCallbacks.onError(object.toString());
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseGatewayReplacement> call,
                                      Throwable throwable) {
                    // The throwable's message may be null; it is passed on as it is.
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown by enqueue itself arrive here.
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }


    /**
     * Fetches widget data for the given espMac. It is stricter than the other fetches: a 2xx body
     * whose getData() is null is reported as the no-response error, so onSuccess here is only
     * reached with data present.
     */
    public void widgetsDataApi(String espMac, final ApiCallbacks apiCallbacks) {

        // espMac is handed to the interface method unchecked; a null or empty value goes into the
        // request as it is.
        Call<ResponseWidgetsData> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class).requestWidgetsData(espMac);

        try {
            call.enqueue(new Callback<ResponseWidgetsData>() {
                @Override
                public void onResponse(Call<ResponseWidgetsData> call,
                                       Response<ResponseWidgetsData> response) {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // This second null check is the only place that looks inside a
                            // response body before calling onSuccess.
                            if (response.body().getData() != null) {
                                apiCallbacks.onSuccess(response.body());
                            } else {
                                apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                            }
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    // getString returns the value as text, and the missing-key
                                    // case throws into the catch below.
                                    String errorList = object.getString(ERROR_LIST);
                                    // Cuts two characters from each end. When errorList's text is
                                    // ["Invalid MAC"], that leaves Invalid MAC. The cut assumes a
                                    // single bracketed, quoted entry; with two entries the text
                                    // ["a","b"] becomes a","b, with the inner quotes and comma
                                    // kept.
                                    String errorMessage = errorList.substring(2, errorList.length() - 2);
                                    apiCallbacks.onError(errorMessage);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // Sets the static flag shared by all requests, then reports the status
                            // code instead of a message.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseWidgetsData> call,
                                      Throwable throwable) {
                    // The throwable's message, possibly null, is the whole error report for
                    // failures that produced no response.
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }


    /**
     * Sends the logout request and passes the whole Retrofit Response, not a parsed body, to
     * onSuccess. Success means the status equals AppConstance.SUCCESS_OK, not merely any 2xx.
     * Every other status, 401 included, goes through the errorList parsing and ends in onError,
     * and IS_TOKEN_EXPIRE is never set here.
     */
    public void logOutApi(final ApiCallbacks apiCallbacks) {

        // The logout request takes no arguments and its reply is kept as a raw ResponseBody, with
        // no model type.
        Call<ResponseBody> call = apiClient.getAdapter(mContext).create(ApiInterface.class).requestLogout();

        try {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {

                    // This compares against a single code, unlike the isSuccessful checks
                    // elsewhere, so another 2xx status would fall into the error branch below.
                    if (response.code() == AppConstance.SUCCESS_OK) {
                        // The callback receives the Response itself, so code handling it must read
                        // the status or body from that object.
                        apiCallbacks.onSuccess(response);
                    } else {
                        try {
                            // The error body is parsed for every non-OK status, not only for 400.
                            // A status that comes with no error body yields the server-down text.
                            if (response.errorBody() != null) {
                                JSONObject object = new JSONObject(response.errorBody().string());
                                // Same errorList trimming as the other fetches; a body without
                                // that key throws into the catch.
                                String errorList = object.getString(ERROR_LIST);
                                String errorMessage = errorList.substring(2, errorList.length() - 2);
                                apiCallbacks.onError(errorMessage);
                            } else {
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call,
                                      Throwable throwable) {
                    // Only failures without any HTTP reply end here.
                    apiCallbacks.onError(throwable.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }

    /**
     * Fetches data for one site by id and forwards the parsed body unchanged. The four outcomes
     * are distinct: a 2xx with no body gives the no-response text, a 400 gives the trimmed
     * errorList message, a 401 gives onFailure with the code, and any other status gives the
     * server-down text.
     */
    public void siteDataApi(final int siteId, final ApiCallbacks apiCallbacks) {

        // siteId is passed as an int, so no encoding or null handling is needed.
        Call<ResponseSiteData> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class).requestSiteData(siteId);

        try {
            call.enqueue(new Callback<ResponseSiteData>() {
                @Override
                public void onResponse(Call<ResponseSiteData> call,
                                       Response<ResponseSiteData> response) {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        // Only a 400 body is parsed; other bodies are never read.
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    // Reading the error body consumes it, so it is parsed once and
                                    // the JSONObject kept.
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    String errorList = object.getString(ERROR_LIST);
                                    // For an errorList of ["Site not found"], the message becomes
                                    // Site not found.
                                    String errorMessage = errorList.substring(2, errorList.length() - 2);
                                    apiCallbacks.onError(errorMessage);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // The flag is raised before the callback so the caller can check it
                            // from inside onFailure.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseSiteData> call,
                                      Throwable throwable) {
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }

    /**
     * Requests the list of sites. It takes no arguments besides the callback, and its result and
     * error handling match siteDataApi step for step.
     */
    public void siteListApi(final ApiCallbacks apiCallbacks) {

        Call<ResponseSiteList> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class).requestSiteList();

        try {
            call.enqueue(new Callback<ResponseSiteList>() {
                @Override
                public void onResponse(Call<ResponseSiteList> call,
                                       Response<ResponseSiteList> response) {

                    // The whole list response is handed on; empty lists are not treated specially.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    String errorList = object.getString(ERROR_LIST);
                                    // Same two-character trim at each end as the other fetches.
                                    String errorMessage = errorList.substring(2, errorList.length() - 2);
                                    apiCallbacks.onError(errorMessage);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // A 401 sets the shared flag and sends the code without a message.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseSiteList> call,
                                      Throwable throwable) {
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }


    /**
     * Requests a gateway backup identified by both cloudId and networkMac, passed to the interface
     * method in that order. Neither is checked here, so null or empty values reach the request as
     * they are.
     */
    public void gatewayBackupApi(String cloudId, String networkMac, final ApiCallbacks apiCallbacks) {
        Call<ResponseGatewayBackup> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class).requestGatewayBackup(cloudId, networkMac);

        try {
            call.enqueue(new Callback<ResponseGatewayBackup>() {
                @Override
                public void onResponse(Call<ResponseGatewayBackup> call,
                                       Response<ResponseGatewayBackup> response) {

                    if (response.isSuccessful()) {
                        // Only a null body is rejected; the content of the backup is not
                        // inspected.
                        if (response.body() != null) {
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    String errorList = object.getString(ERROR_LIST);
                                    // The same trim as elsewhere; for ["Backup missing"] the
                                    // caller sees Backup missing.
                                    String errorMessage = errorList.substring(2, errorList.length() - 2);
                                    apiCallbacks.onError(errorMessage);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // Raises the shared expiry flag before handing the 401 code to the
                            // caller.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseGatewayBackup> call,
                                      Throwable throwable) {
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }

    /**
     * Fetches the signed-in user's details and forwards the parsed body. A 401 here sets
     * IS_TOKEN_EXPIRE just like the other authorized fetches.
     */
    public void getUserDetailsApi(final ApiCallbacks apiCallbacks) {
        Call<ResponseUserDetails> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class).requestUserDetails();

        try {
            call.enqueue(new Callback<ResponseUserDetails>() {
                @Override
                public void onResponse(Call<ResponseUserDetails> call,
                                       Response<ResponseUserDetails> response) {

                    if (response.isSuccessful()) {
                        // An empty 2xx reply becomes the no-response message rather than a null
                        // success.
                        if (response.body() != null) {
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    String errorList = object.getString(ERROR_LIST);
                                    // The trimmed errorList text is the message shown to the
                                    // caller.
                                    String errorMessage = errorList.substring(2, errorList.length() - 2);
                                    apiCallbacks.onError(errorMessage);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // The 401 branch reports only the code; the caller gets no text from
                            // this path.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseUserDetails> call,
                                      Throwable throwable) {
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }


    /**
     * Fetches gateway properties for one networkMac and forwards the parsed body. It follows the
     * common error routing without change.
     */
    public void gatewayPropertyApi(String networkMac, final ApiCallbacks apiCallbacks) {
        Call<ResponseGatewayProperty> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class).requestGatewayProperty(networkMac);

        try {
            call.enqueue(new Callback<ResponseGatewayProperty>() {
                @Override
                public void onResponse(Call<ResponseGatewayProperty> call,
                                       Response<ResponseGatewayProperty> response) {

                    if (response.isSuccessful()) {
                        // The body is passed on without any check of its fields.
                        if (response.body() != null) {
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    String errorList = object.getString(ERROR_LIST);
                                    // The two characters removed at each end are expected to be
                                    // the list bracket and quote.
                                    String errorMessage = errorList.substring(2, errorList.length() - 2);
                                    apiCallbacks.onError(errorMessage);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // Shared token-expiry flag set before onFailure.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseGatewayProperty> call,
                                      Throwable throwable) {
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }

    /**
     * Posts inspection data for one module type. Like gatewayReplacementApi, a 400 hands the whole
     * error JSON to onError, so callers of these two methods receive JSON text there, while the
     * other fetches receive a trimmed message.
     */
    public void siteInspectionApi(SiteInspectionData requestData, final int inspectionModuleType,
                                  final ApiCallbacks apiCallbacks) {

        // The inspection data is sent as a Gson JSON body with inspectionModuleType passed
        // alongside it, in the same shape as the gateway replacement call.
        Call<ResponseSiteInspection> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class)
                .requestSiteInspection(RequestBody.create(MediaType
                                .parse("application/json; charset=utf-8"),
                        new Gson().toJson(requestData)), inspectionModuleType);

        try {
            call.enqueue(new Callback<ResponseSiteInspection>() {
                @Override
                public void onResponse(Call<ResponseSiteInspection> call,
                                       Response<ResponseSiteInspection> response) {
                    // A 2xx reply with a body goes straight to onSuccess.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    // The error body is passed on re-serialised as JSON text, not
                                    // as a trimmed errorList message.
                                    apiCallbacks.onError(object.toString());
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // As in the other authorized requests, the flag is set before the code
                            // is reported.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseSiteInspection> call,
                                      Throwable throwable) {
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }


    /**
     * Fetches the stored inspection data for a module type and a site. The argument order,
     * inspectionModuleType before siteId, matches downloadSiteInspectionImageApi but not
     * uploadInspectionImageApi, which takes siteId last.
     */
    public void getSiteInspectionDataApi(int inspectionModuleType, int siteId,
                                         final ApiCallbacks apiCallbacks) {

        // Both ints are passed through in the same order as the parameters.
        Call<ResponseSiteInspection> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class)
                .requestGetSiteInspectionData(inspectionModuleType, siteId);

        try {
            call.enqueue(new Callback<ResponseSiteInspection>() {
                @Override
                public void onResponse(Call<ResponseSiteInspection> call,
                                       Response<ResponseSiteInspection> response) {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Returns the same response type that siteInspectionApi gets back from
                            // its post.
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    String errorList = object.getString(ERROR_LIST);
                                    // For an errorList of ["No inspection"], the caller receives
                                    // No inspection.
                                    String errorMessage = errorList.substring(2, errorList.length() - 2);
                                    apiCallbacks.onError(errorMessage);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // A 401 sets the shared flag and sends the code.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseSiteInspection> call,
                                      Throwable throwable) {
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }

    /**
     * Only the site id is sent. The data it refers to is expected to have been posted
     * earlier through siteInspectionApi.
     */
    public void saveInspectionDataApi(int siteId, final ApiCallbacks apiCallbacks) {

        // Only the site id goes into the request; the response is the same ResponseSiteInspection
        // type that siteInspectionApi and getSiteInspectionDataApi return.
        Call<ResponseSiteInspection> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class).requestSaveSiteInspection(siteId);

        try {
            call.enqueue(new Callback<ResponseSiteInspection>() {
                @Override
                public void onResponse(Call<ResponseSiteInspection> call,
                                       Response<ResponseSiteInspection> response) {

                    // Logs the URL of the request this response answers, with the values Retrofit
                    // filled in. It runs before the status is examined, so the URL is logged for
                    // error statuses as well as for successes, but not when onFailure is called
                    // instead.
                    Log.d(TAG, "saveInspectionDataApi: URL : : " + response.raw().request().url());

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    String errorList = object.getString(ERROR_LIST);
                                    // The errorList text is trimmed by two characters at each end,
                                    // as in the other fetches.
                                    String errorMessage = errorList.substring(2, errorList.length() - 2);
                                    apiCallbacks.onError(errorMessage);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // The expiry flag is set first, then the code is reported.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseSiteInspection> call,
                                      Throwable throwable) {
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }


    /**
     * Fetches the inspection image data for a module type and a site. Its 400 handling differs:
     * the errorList text is passed on untrimmed, so the caller sees the brackets and quotes, for
     * example ["No image"] rather than No image.
     */
    public void downloadSiteInspectionImageApi(int inspectionModuleType, int siteId,
                                               final ApiCallbacks apiCallbacks) {

        Call<ResponseInspectionImage> call = apiClient.getAdapter(mContext)
                .create(ApiInterface.class).requestImageDownload(inspectionModuleType, siteId);

        try {
            call.enqueue(new Callback<ResponseInspectionImage>() {
                @Override
                public void onResponse(Call<ResponseInspectionImage> call,
                                       Response<ResponseInspectionImage> response) {

                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // The body type is the same one uploadInspectionImageApi receives.
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    String errorList = object.getString(ERROR_LIST);
                                    // No substring is taken here, so an errorList of ["No image"]
                                    // reaches onError with its brackets and quotes.
                                    apiCallbacks.onError(errorList);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // A 401 sets the shared flag and reports the code, as in the other
                            // authorized requests.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseInspectionImage> call,
                                      Throwable throwable) {
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }


    /**
     * Uploads one image part together with the module type and site id as a multipart request. The
     * image part is sent exactly as the caller built it, so its field name and content type are
     * fixed by the caller.
     */
    public void uploadInspectionImageApi(MultipartBody.Part image, int inspectionModuleType, int siteId,
                                         final ApiCallbacks apiCallbacks) {

        // The interface proxy is created first; the Call itself is only created after both text
        // parts exist.
        ApiInterface apiInterface = apiClient.getAdapter(mContext).create(ApiInterface.class);

        // Multipart form fields need their own parts, so each int is sent as a text/plain part
        // holding its decimal string. For example, siteId 42 is sent as "42".
        RequestBody requestSiteId = RequestBody.create(MediaType.parse("text/plain"),
                String.valueOf(siteId));

        // The image part is passed through exactly as the caller built it. Only
        // inspectionModuleType is wrapped here, in the same text/plain form as siteId.
        Call<ResponseInspectionImage> call = apiInterface
                .requestImageUpload(image, RequestBody
                        .create(MediaType
                                .parse("text/plain"), String
                                .valueOf(inspectionModuleType)), requestSiteId);

        // Up to this point everything runs on the calling thread; only the upload itself is
        // deferred.
        try {
            call.enqueue(new Callback<ResponseInspectionImage>() {
                @Override
                public void onResponse(Call<ResponseInspectionImage> call,
                                       Response<ResponseInspectionImage> response) {

                    if (response.isSuccessful()) {
                        // A 2xx with a body is reported as a successful upload.
                        if (response.body() != null) {
                            apiCallbacks.onSuccess(response.body());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerNotRespond));
                        }
                    } else {
                        if (response.code() == AppConstance.BAD_REQUEST) {
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject object = new JSONObject(response.errorBody().string());
                                    String errorList = object.getString(ERROR_LIST);
                                    // The same trim as elsewhere; for ["Upload failed"] the caller
                                    // sees Upload failed.
                                    String errorMessage = errorList.substring(2, errorList.length() - 2);
                                    apiCallbacks.onError(errorMessage);
                                } else {
                                    apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                                apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                            }
                        } else if (response.code() == AppConstance.CODE_UNAUTHORIZED) {
                            // A 401 on upload also marks the token as expired before the code is
                            // reported.
                            AppConstance.IS_TOKEN_EXPIRE = true;
                            apiCallbacks.onFailure(response.code());
                        } else {
                            apiCallbacks.onError(mContext.getString(R.string.strServerDown));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseInspectionImage> call,
                                      Throwable throwable) {
                    // Failures without an HTTP reply report only the throwable's message, which
                    // can be null.
                    apiCallbacks.onError(throwable.getMessage());
                }
            });

        } catch (Exception e) {
            // Only an exception thrown by enqueue itself arrives here.
            e.printStackTrace();
            apiCallbacks.onError(e.getLocalizedMessage());
        }
    }
}

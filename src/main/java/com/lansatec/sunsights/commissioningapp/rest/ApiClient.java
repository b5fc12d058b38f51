/*
 * Builds and caches two Retrofit instances that point at BASE_URL. One adds a stored bearer token
 * to every request. The other sends the form content type used for token requests. Each adapter is
 * created on its first call and then reused.
 */
package com.lansatec.sunsights.commissioningapp.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient implements ApiWareHouse {

    /**
     * Both adapters start null and are built lazily. They are not synchronized, so concurrent
     * first calls can each build one.
     */
    private Retrofit retrofit = null;
    private Retrofit retrofitAuth = null;
    private String accessToken = null;
    private PreferenceConnector preferences;
    private Context context;

    /**
     * Creates a PreferenceConnector from the given context. The adapters themselves are built
     * later, on demand.
     */
    ApiClient(Context context) {
        this.context = context;
        preferences = new PreferenceConnector(context);
    }


    /**
     * A token must already be stored under TOKEN_DATA before the first call. The header is built
     * from it once and then kept in the cached adapter, so a token stored later does not reach
     * this adapter.
     */
    Retrofit getAdapter(Context mContext) {
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            String stringTokenResponse = PreferenceConnector.readString(mContext, AppConstance.TOKEN_DATA, "");
            Gson gson = new Gson();
            TokenResponse tokenResponse = gson.fromJson(stringTokenResponse, TokenResponse.class);

            // Joins the type and the token with a space. For example, "Bearer" and "abc" become
            // "Bearer abc".
            String token = tokenResponse.getTokenType().concat(" ").concat(tokenResponse.getAccessToken());
            httpClient.addInterceptor(chain -> {
                Request originalRequest = chain.request();
                Request request = originalRequest.newBuilder()
                        .addHeader(AUTHORIZATION, token).build();
                return chain.proceed(request);
            });
            // OkHttp calls this when a response comes back as 401 Unauthorized. The request is
            // retried only if it carried this token and accessToken is non-null. Returning null
            // gives up and hands the 401 to the caller.
            httpClient.authenticator((route, responseAuth) -> {
                if (responseAuth.request().header(AUTHORIZATION).
                        equals(token)) {

                } else {
                    return null;
                }
                if (null != accessToken) {
                    return responseAuth.request().newBuilder()
                            .header(AUTHORIZATION, accessToken)
                            .build();
                } else
                    return null;
            });
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }

    /**
     * Every request through this adapter is sent as form-encoded, which fits a body built from
     * AUTH_REQUEST.
     */
    Retrofit getAuthAdapter() {
        if (retrofitAuth == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            httpClient.addInterceptor(chain -> {
                Request originalRequest = chain.request();
                Request request = originalRequest.newBuilder()
                        .addHeader(CONTENT_TYPE, AUTH_CONTENT).build();
                return chain.proceed(request);
            });
            retrofitAuth = new Retrofit.Builder().baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofitAuth;
    }


}

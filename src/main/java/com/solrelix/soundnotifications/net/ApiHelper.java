/*
 * Builds a Retrofit RestAdapter whose interceptor may attach a bearer token to each request. The
 * constructor then creates the ApiInterface proxy from that adapter.
 */
package com.solrelix.soundnotifications.net;

import android.content.Context;
import android.text.TextUtils;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ApiHelper {
    private Context context;
    private ApiInterface apiInterface;

    public ApiHelper(Context context) {
        this.context = context;

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {

                String authToken = "";


                // The Authorization header is added only when the token is non-empty; otherwise
                // the request goes out without it.
                if (!TextUtils.isEmpty(authToken)) {
                    request.addHeader("Authorization", "Bearer " + authToken);
                }
            }
        };

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("")
                .setRequestInterceptor(requestInterceptor)
                .build();

        apiInterface = restAdapter.create(ApiInterface.class);
    }

}

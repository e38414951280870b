/*
 * Declares Retrofit calls against a single base URL: a GET of the root and GraphQL POSTs to two
 * paths, each returning the raw body.
 */
package com.melvimex.ggwin.net;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {
    @GET("/")
    Call<ResponseBody> get();



    @POST("/graphql")
    Call<ResponseBody> postGraphql(@Body RequestBody requestBody);


    @POST("/APIV2/GraphQL")
    Call<ResponseBody> postGraphqlV2(@Body RequestBody requestBody);

    /**
     * Same path as postGraphql; the token string is sent unchanged as the authorization header
     * value, so it must include any scheme prefix.
     */
    @POST("/graphql")
    Call<ResponseBody> postGraphqlWithAuth(@Body RequestBody requestBody, @Header("authorization") String bearerToken);

}

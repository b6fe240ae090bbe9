/*
 * Retrofit interface declaring one GET to path "1" under the analytics base URL, with four query
 * parameters, returning the raw body as a String.
 */
package no.rensavo.lib.api.retrofit.tapad;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TapadApi {

    @GET("1")
    Call<String> requestAnalytics(@Query("ta_partner_id") String partnerId,
                                  @Query("ta_typed_did") String typedDid,
                                  @Query("ta_ua") String userAgent,
                                  @Query("ta_app") String app);
}

/*
 * Declares one GET request to the relative path 1 with four query parameters, and returns the
 * response body as a String call.
 */
package no.rensavo.lib.utils.tapad;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TapadApi {

    @GET("1")
    Call<String> requestAnalitics(
            @Query("ta_partner_id")String  ta_partner_id,
            @Query("ta_typed_did")String  ta_typed_did,
            @Query("ta_ua")String  ta_partner_ta,
            @Query("ta_app")String  ta_partner_app

    );
}

package no.rensavo.lib.api.retrofit;

import static org.junit.Assert.assertEquals;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Every NetworkApi call returns Call<JSONObject>, so the converter factory must turn JSON bodies
 * into JSONObjects; and the user-rating calls must reach the paths the server serves.
 */
public class NetworkApiRatingsTest {

    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://127.0.0.1:8480/v2/")
            .addConverterFactory(JSONObjectConverterFactory.create())
            .build();

    @Test
    public void jsonBodiesBecomeJSONObjects() throws Exception {
        Converter<ResponseBody, ?> converter =
                retrofit.responseBodyConverter(JSONObject.class, new Annotation[0]);
        JSONObject json = (JSONObject) converter.convert(ResponseBody.create(MediaType.parse("application/json"),
                "{\"ratings\":[{\"id\":\"7\"}]}"));

        assertEquals("7", json.getJSONArray("ratings").getJSONObject(0).getString("id"));
    }

    @Test
    public void userRatingCallsUseTheRatingsResource() {
        NetworkApi api = retrofit.create(NetworkApi.class);

        Request get = api.getUserRatings("release", "42").request();
        assertEquals("GET", get.method());
        assertEquals("http://127.0.0.1:8480/v2/ratings?entity_type=release&entity_id=42", get.url().toString());

        Request delete = api.deleteUserRating("42").request();
        assertEquals("DELETE", delete.method());
        assertEquals("http://127.0.0.1:8480/v2/ratings?entity_type=release&entity_id=42", delete.url().toString());
    }
}

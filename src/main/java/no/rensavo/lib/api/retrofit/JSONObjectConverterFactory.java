package no.rensavo.lib.api.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Lets NetworkApi methods return Call<JSONObject>: JSONObject response bodies go through
 * JSONResponseBodyConverter. Request bodies are already okhttp3.RequestBody (or form fields), which
 * Retrofit handles itself, so this factory offers no request converter.
 */
public final class JSONObjectConverterFactory extends Converter.Factory {

    public static JSONObjectConverterFactory create() {
        return new JSONObjectConverterFactory();
    }

    private JSONObjectConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == JSONObject.class) {
            return JSONResponseBodyConverter.JsonResponseBodyConverter.INSTANCE;
        }
        return null;
    }
}

/*
 * Holds a shared Retrofit converter that parses each response body string into a JSONObject; on a
 * JSONException it logs an IOException wrapping the message and returns an empty object instead of
 * throwing.
 */
package no.rensavo.lib.api.retrofit;

import java.io.IOException;

import no.rensavo.lib.utils.Logger;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * Converts response bodies to JSONObjects.
 */
public class JSONResponseBodyConverter {
	private JSONResponseBodyConverter() {
	}

	static final class JsonResponseBodyConverter implements Converter<ResponseBody, JSONObject> {
		/**
		 * The converter holds no state, so one shared instance serves every call.
		 */
		static final JsonResponseBodyConverter INSTANCE = new JsonResponseBodyConverter();

		@Override
		public JSONObject convert(ResponseBody value) throws IOException {
			try {
				// The whole body is read into a string before it is parsed.
				return new JSONObject(value.string());
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(new IOException(e.getMessage()));
			}
			// unparsable body yields an empty object
			return new JSONObject();
		}

	}
}

/*
 * Builds JSON request bodies for NetworkApi calls through chained setters that each write keys
 * into one shared JSONObject and return this. A caller chains the setters it needs and then calls
 * build, which serializes the object as it stands at that moment into an application/json
 * RequestBody. Any setter that writes fields logs a JSONException and carries on rather than
 * throwing, so a failed put just leaves its key out.
 */
package no.rensavo.lib.api.retrofit;

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodyBuilder {

    /**
     * This object collects the keys from every setter. setBody can replace it, and build reads it,
     * so setters called after build have no effect on a RequestBody already made.
     */
    private JSONObject body = new JSONObject();

    /**
     * This replaces all fields set so far. Later setters write into the passed object itself, so
     * the caller's JSONObject is changed as well.
     */
    public RequestBodyBuilder setBody(JSONObject body) {
        this.body = body;
        return this;
    }

    public JSONObject getBody() {
        return body;
    }

    /**
     * toString runs now, so the RequestBody is a snapshot. OkHttp encodes the string as UTF-8,
     * since the media type names no charset.
     */
    public RequestBody build() {
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * The JSONException is logged and swallowed so the chain keeps going; every field setter in
     * this class follows this pattern.
     */
    public RequestBodyBuilder setFavourite(boolean isFavourite) {
        try {
            body.put("favourite", isFavourite);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    public RequestBodyBuilder setName(String name) {
        try {
            body.put("name", name);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    public RequestBodyBuilder setTitle(String title) {
        try {
            body.put("title", title);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    /**
     * Each id is wrapped in its own object: ["1","2"] becomes releases:[{"id":"1"},{"id":"2"}]. A
     * null list throws NullPointerException in the loop, which the JSONException catch does not
     * handle.
     */
    public RequestBodyBuilder setReleasesIds(List<String> list) {
        try {
            JSONArray array = new JSONArray();

            for (String item : list) {
                JSONObject obj = new JSONObject();
                obj.put("id", item);
                array.put(obj);
            }
            body.put("releases", array);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    /**
     * This builds the same shape as setReleasesIds under the tracks key. An empty list still
     * writes tracks:[].
     */
    public RequestBodyBuilder setTracksIds(List<String> list) {
        try {
            JSONArray array = new JSONArray();

            for (String item : list) {
                JSONObject obj = new JSONObject();
                obj.put("id", item);
                array.put(obj);
            }
            body.put("tracks", array);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    public RequestBodyBuilder setUserData(String gigyaToken,
                                          Boolean privacyProfilePrivateBoolean,
                                          String firstName,
                                          String lastName,
                                          String email) {

        try {
            if (ValidationUtils.present(gigyaToken)) {
                body.put("facebook_access_token", gigyaToken);
            }
            // In org.json, put with a null value removes the key. A null firstname, lastname or
            // email is therefore left out of the body, not sent as null.
            body.put("firstname", firstName);
            body.put("lastname", lastName);
            body.put("email", email);

            // The boxed Boolean lets callers leave the privacy flag out. Null skips the key, while
            // TRUE or FALSE is written as a plain boolean.
            if (privacyProfilePrivateBoolean != null) {
                body.put("privacy_profile_private", privacyProfilePrivateBoolean.booleanValue());
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    /**
     * This overload writes only username and leaves any other keys already in the body untouched.
     */
    public RequestBodyBuilder setUserData(String username) {
        try {
            body.put("username", username);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    public RequestBodyBuilder setAccessToken(String gigyaToken,
                                             Boolean privacyProfilePrivateBoolean) {
        try {
            if (ValidationUtils.present(gigyaToken)) {
                body.put("facebook_access_token", gigyaToken);
            }

            if (privacyProfilePrivateBoolean != null) {
                body.put("privacy_profile_private", privacyProfilePrivateBoolean.booleanValue());
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    public RequestBodyBuilder setCredentialAndType(String credential, int type) {
        try {
            // Each key is optional on its own, so one call can add the type, the credential, both
            // or neither, depending on what ValidationUtils.present accepts.
            if (ValidationUtils.present(type)) {
                body.put("type", type);
            }
            if (ValidationUtils.present(credential)) {
                body.put("credential", credential);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    public RequestBodyBuilder setTokenAndType(String token, int type) {
        try {
            if (ValidationUtils.present(token)) {
                body.put("token", token);
            }
            if (ValidationUtils.present(type)) {
                body.put("type", type);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    /**
     * Each report becomes one POST sub-request to /v2/player/reports inside a requests array. The
     * X-Country value is read from config once per call, before the loop.
     */
    public RequestBodyBuilder setReport(List<Report> entities, BeatDB db) {
        try {
            JSONArray array = new JSONArray();
            JSONObject headers = new JSONObject();
            headers.put("X-Country", BeatApp.solver().config().getxCountry());

            for (Report report : entities) {
                JSONObject batch = new JSONObject();
                batch.put("method", "POST");
                batch.put("url", "/v2/player/reports");

                JSONObject obj = new JSONObject();
                {
                    obj.put("event", report.event);
                    obj.put("track_id", report.track_id);
                    obj.put("time", report.time);
                    obj.put("offline", report.offline);


                    // play.ended reports carry duration and an optional stream_context, and every
                    // other event carries start_position and stop_position instead. report.event
                    // must be non-null, or equals throws.
                    if (report.event.equals("play.ended")) {
                        obj.put("duration", report.duration);
                        if (ValidationUtils.present(report.stream_context)) {
                            obj.put("stream_context", report.stream_context);
                        }
                    } else {
                        obj.put("start_position", report.start_position);
                        obj.put("stop_position", report.stop_position);
                    }
                }

                // The same headers object goes into every entry. It is never changed after the
                // loop starts, so each entry serializes with identical headers.
                batch.put("headers", headers);
                batch.put("body", obj);
                array.put(batch);
            }
            // An empty list still writes requests:[]. If a JSONException interrupts the loop,
            // requests is never written, because this put runs only after the loop.
            body.put("requests", array);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }


    public RequestBodyBuilder setMsisdn(String msisdn) {
        // A null msisdn leaves the body untouched. Otherwise every '+' is removed, so "+123" is
        // sent as "123".
        if (msisdn != null) {
            try {
                String split = msisdn.replace("+", "");
                body.put("msisdn", split);

            } catch (JSONException e) {
                Logger.e(".v2api         ", e);
            }
        }

        return this;
    }

    public RequestBodyBuilder setCodePasswordMsisdn(String code, String password, String msisdn) {
        try {
            if (ValidationUtils.present(code)) {
                body.put("code", code);
            }
            if (ValidationUtils.present(password)) {
                body.put("password", password);
            }
            if (ValidationUtils.present(msisdn)) {
                // The '+' is stripped as in setMsisdn, but the key is written only when
                // ValidationUtils.present accepts the value, not merely when it is non-null.
                msisdn = msisdn.replace("+", "");
                body.put("msisdn", msisdn);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }
}

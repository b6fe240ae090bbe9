/*
 * Searches users by a query string through the v2 REST API and turns the JSON reply into a
 * SearchResult of User objects. fromWeb sends the query together with the headers from getHeaders
 * (an optional Range and the artist image sizes) and enqueues this object as the Retrofit
 * callback. parseData then builds the item list through getUsersFrom and reads the paging bounds
 * from the Content-Range response header. Nothing is cached: updateDb is empty and fromDb returns
 * null, so every result comes from the web.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RequestV2SearchUsers extends DataFlowV2Request<SearchResult<User>> {

    public static final String TYPE = "SearchUsers";

    private String query;
    private int start;
    private int end;
    /**
     * Read once when the request is built; getHeaders sends it as X-Artist-Image-Sizes on every
     * call made by this instance.
     */
    private String coverSize = ImageLoadHelper.friendCoverSize();


    public RequestV2SearchUsers(String query, int start, int end) {
        super(TYPE);
        this.query = query;
        this.start = start;
        this.end = end;
    }

    @Override
    void fromWeb() {

        Call<JSONObject> call = restAPI.api().searchUser(query,getHeaders());

        call.enqueue(this);

    }

    @Override
    void updateDb() {

    }

    @Override
    SearchResult<User> fromDb() {

        return null;

    }

    @Override
    SearchResult<User> parseData(JSONObject response) {
        SearchResult<User> searchResult = new SearchResult<>(4);
        searchResult.items = getUsersFrom(response, coverSize);

        if (responseHeaders != null && responseHeaders.containsKey("Content-Range")) {
            String range = responseHeaders.get("Content-Range");
            // Only a Content-Range with the "users " unit is read. For example, "users
            // 0-19/57" gives startRange 0, endRange 19 and count 57. If nothing matches, the three
            // fields stay as SearchResult set them.
            Pattern p = Pattern.compile("(users )(\\d+)-(\\d+)/(\\d+)");
            try {
                Matcher m = p.matcher(range);
                // The loop runs once per match, so if the header held several "users a-b/c"
                // groups, the last one would set all three fields.
                while (m.find()) {
                    searchResult.startRange = Integer.parseInt(m.group(2));
                    searchResult.endRange = Integer.parseInt(m.group(3));
                    searchResult.count = Integer.parseInt(m.group(4));
                }
            } catch (IllegalStateException e) {
                Logger.e(".v2api         ", e);
            } catch (NumberFormatException e) {
                Logger.e(".v2api         ", e);
            }

        }

        return searchResult;

    }

    /**
     * A response without "users" gives an empty list. A JSONException part way through the array
     * ends the loop, and the users parsed up to that point are still returned.
     */
    public ArrayList<User> getUsersFrom(JSONObject response, String coverSize) {
        ArrayList<User> usersResult = new ArrayList<>();
        try {
            if (response.has("users")) {
                JSONArray jsonUsers = response.getJSONArray("users");
                for (int i = 0; i < jsonUsers.length(); i++) {
                    JSONObject currentUserJson = jsonUsers.getJSONObject(i);
                    User search = new User();
                    search.fromJsonV2(currentUserJson, beatDB);

                    usersResult.add(search);
                }

            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return usersResult;
    }

    @Override
    protected SelfParcel<SearchResult<User>> getSelfParcel() {

        // Reads back a SearchResult that was written as a Parcelable, using that class's own class
        // loader.
        return incoming -> incoming.readParcelable(SearchResult.class.getClassLoader());

    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        // Range is sent only for a usable window. For example, start 0 and end 19 give
        // "users=0-19". Start 0 with end 0, or any negative start, sends no Range, and the server
        // picks the window.
        if (start >= 0 && end > 0) {
            String range = String.format("users=%1$s-%2$s", start, end);
            headers.put("Range", range);
        }

        headers.put("X-Artist-Image-Sizes", coverSize);

        return headers;
    }
}

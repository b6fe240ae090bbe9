/*
 * Deletes one group of albums on the server and, only after a successful response, from the local
 * database. The Boolean result tells the listener whether the server accepted the delete: exec
 * registers the listener through the base class before enqueuing, and onResponse publishes the
 * outcome.
 */
package no.rensavo.lib.api.v2;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.RuntimeLogger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RequestV2GroupOfAlbumsDelete extends BaseV2Request<Boolean> {
    public static final String TYPE = "DeleteGroupOfAlbums";
    private final String groupOfAlbumsId;

    public RequestV2GroupOfAlbumsDelete(String groupOfAlbumsId) {
        super(TYPE);
        this.groupOfAlbumsId = groupOfAlbumsId;
    }

    @Override
    public void exec(IResultListener<Boolean> listener) {
        super.exec(listener);
        RuntimeLogger.add("Request (v2): " + type + "...", false);
        this.restAPI.api().deleteGroupsOfAlums(groupOfAlbumsId).enqueue(this);
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // Any unsuccessful status publishes false and leaves the local group untouched.
        if (!response.isSuccessful()) {
            result.data = false;
            publishResult();
            return;
        }
        result.data = true;
        publishResult();

        // The local delete runs after publishResult, so listeners see true before the row is
        // removed.
        this.beatDB.deleteGroupOfAlbums(groupOfAlbumsId);
    }

    @Override
    protected SelfParcel<Boolean> getSelfParcel() {
        // A Boolean is parcelled as one byte; any non-zero byte reads back as true.
        return (parcel) -> parcel.readByte() != 0;
    }
}

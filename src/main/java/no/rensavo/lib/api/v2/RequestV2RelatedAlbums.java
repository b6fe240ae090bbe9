/*
 * Fetches albums related to one album id and caches them under that id. fromDb wraps the cached
 * similar albums in a RelatedReleases for the id. updateDb stores result.data.releases under the
 * same id, and parseData lets RelatedReleases.fromJsonV2 read the whole response. The cover size
 * is the fixed string "w500". It is sent as a header and also passed to the parser.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.RelatedReleases;
import no.rensavo.lib.model.SelfParcel;

import org.json.JSONObject;

public class RequestV2RelatedAlbums extends DataFlowV2Request<RelatedReleases> {
    public static final String TYPE = "GetRelatedAlbums";

    private String coverSize;
    private String albumId;


    public RequestV2RelatedAlbums(String albumId) {
        super(TYPE);

        // Fixed here instead of asking ImageLoadHelper, unlike the other requests.
        this.coverSize = "w500";

        this.albumId = albumId;
    }

    @Override
    RelatedReleases fromDb() {
        RelatedReleases related = new RelatedReleases(albumId);
        related.releases = beatDB.getSimilarAlbums(albumId);
        return related;
    }

    @Override
    void fromWeb() {
        restAPI.api().getRelatedReleases(albumId, getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        // Keyed by albumId, so the next fromDb for this album reads these releases back.
        beatDB.insertSimilarAlbums(albumId, result.data.releases);
    }

    @Override
    RelatedReleases parseData(JSONObject responseBody) {
        RelatedReleases related = new RelatedReleases(albumId);
        related.fromJsonV2(responseBody, coverSize);

        return related;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    protected SelfParcel<RelatedReleases> getSelfParcel() {
        // Reads a single Parcelable using RelatedReleases' own class loader.
        return (source) -> (RelatedReleases) source.readParcelable(RelatedReleases.class.getClassLoader());
    }


}

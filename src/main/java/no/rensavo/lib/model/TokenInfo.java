/*
 * Holds an access token, an optional refresh token and an expiry value taken from the JSON keys
 * access_token, refresh_token and expires_in, and carries them through a Parcel in that field
 * order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfo implements Parcelable {

    public String token;
    public String refreshToken;
    public long expiresIn;

    /**
     * Parses the text into a JSONObject first. Malformed text, or a missing access_token or
     * expires_in, is only logged, and fields assigned before the failure keep their new values.
     */
    public void fromJson(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            token = jsonObject.getString("access_token");
            // refresh_token is optional; when it is absent, an earlier refreshToken value is kept
            // rather than cleared.
            if (jsonObject.has("refresh_token")) refreshToken = jsonObject.getString("refresh_token");
            expiresIn = jsonObject.getLong("expires_in");
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
    }

    public void fromJson(JSONObject jsonObject){

        try {
            token = jsonObject.getString("access_token");
            if (jsonObject.has("refresh_token")) refreshToken = jsonObject.getString("refresh_token");
            expiresIn = jsonObject.getLong("expires_in");
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order token, refreshToken, expiresIn must match the read order in the Parcel
        // constructor.
        dest.writeString(this.token);
        dest.writeString(this.refreshToken);
        dest.writeLong(this.expiresIn);
    }

    public TokenInfo() {
    }

    protected TokenInfo(Parcel in) {
        this.token = in.readString();
        this.refreshToken = in.readString();
        this.expiresIn = in.readLong();
    }

    public static final Parcelable.Creator<TokenInfo> CREATOR = new Parcelable.Creator<TokenInfo>() {
        @Override
        public TokenInfo createFromParcel(Parcel source) {
            return new TokenInfo(source);
        }

        @Override
        public TokenInfo[] newArray(int size) {
            return new TokenInfo[size];
        }
    };
}

/*
 * Holds display text for a subscription option (id, title, plan, description) plus a boolean flag,
 * built by constructors and passed as a Parcelable.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionTitle implements Parcelable {

    public String id;
    public String title;
    public String plan;
    public String desc;
    public boolean sub;

    public SubscriptionTitle() {
    }

    public SubscriptionTitle(String id, String title, String plan, String desc, boolean sub) {
        this.id = id;
        this.title = title;
        this.plan = plan;
        this.sub = sub;
        this.desc = desc;
    }

    /**
     * Leaves id and desc null.
     */
    public SubscriptionTitle(String title, String plan, boolean sub) {
        this.title = title;
        this.plan = plan;
        this.sub = sub;
    }

    /**
     * Leaves id null.
     */
    public SubscriptionTitle(String title, String plan, String desc, boolean sub) {
        this.title = title;
        this.plan = plan;
        this.sub = sub;
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean is written as a byte, 1 for true and 0 for false, after the four strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.plan);
        dest.writeString(this.desc);
        dest.writeByte(this.sub ? (byte) 1 : (byte) 0);
    }

    protected SubscriptionTitle(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.plan = in.readString();
        this.desc = in.readString();
        // Any non-zero byte reads back as true.
        this.sub = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SubscriptionTitle> CREATOR = new Parcelable.Creator<SubscriptionTitle>() {
        @Override
        public SubscriptionTitle createFromParcel(Parcel source) {
            return new SubscriptionTitle(source);
        }

        @Override
        public SubscriptionTitle[] newArray(int size) {
            return new SubscriptionTitle[size];
        }
    };
}

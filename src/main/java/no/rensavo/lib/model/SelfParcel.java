/*
 * Declares one method for types that rebuild a T from a Parcel.
 */
package no.rensavo.lib.model;

import android.os.Parcel;

public interface SelfParcel<T> {
    T readFromParcel(Parcel in);
}

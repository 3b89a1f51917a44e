package com.weltania.android.widget.pager.parcel;

import android.os.Parcel;

/**
 * Simplifies writing of Parcelable decode
 * methods. See {@link android.os.Parcelable.Creator#createFromParcel(Parcel)}
 * and {@link android.os.Parcelable.ClassLoaderCreator#createFromParcel(Parcel, ClassLoader)}.
 *
 * @param <T> Class represented by the Parcel.
 */
@Deprecated
public interface ParcelDecoder<T> {

    /**
     * Decodes the type represented by this Creator from a serialized Parcel.
     *
     * @param in Parcel to decode
     * @param classLoader class loader for the Parcelable types; nullable
     */
    public T decode(Parcel in, ClassLoader classLoader);

    /**
     * Creates an empty array of the type represented by this Creator.
     *
     * @param size Size of the array
     */
    public T[] newArray(int size);
}

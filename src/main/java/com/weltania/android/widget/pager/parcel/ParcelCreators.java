package com.weltania.android.widget.pager.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utilities for building Parcel.Creator from decode methods.
 */
@Deprecated
public final class ParcelCreators {

    /**
     * Returns a new Parcelable Creator from the specified decoder. The returned
     * Creator is a {@link android.os.Parcelable.ClassLoaderCreator},
     * so its createFromParcel(Parcel, ClassLoader)
     * method passes the given ClassLoader on to the decoder.
     */
    @Deprecated
    public static <T> Parcelable.Creator<T> newCreator(ParcelDecoder<T> decoder) {
        return new WrappedCreator<>(decoder);
    }

    /**
     * Both createFromParcel overloads go to one decoder; the one-argument form passes a null class
     * loader, which ParcelDecoder allows.
     */
    static class WrappedCreator<T> implements Parcelable.ClassLoaderCreator<T> {
        private final ParcelDecoder<T> decoder;

        WrappedCreator(ParcelDecoder<T> decoder) {
            this.decoder = decoder;
        }

        @Override
        public T createFromParcel(Parcel source) {
            return decoder.decode(source, null);
        }

        @Override
        public T createFromParcel(Parcel source, ClassLoader loader) {
            return decoder.decode(source, loader);
        }

        /**
         * Delegated because a generic T[] cannot be created here under type erasure.
         */
        @Override
        public T[] newArray(int size) {
            return decoder.newArray(size);
        }
    }

    private ParcelCreators() {
    }
}

/*
 * Parcelable bundle of an IntentSender, an Intent that may be null, a request code and flags. The
 * parcel constructor and writeToParcel must keep the same field order: sender, intent, request
 * code, flags.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableIntentSender implements Parcelable {
    public static final Parcelable.Creator<ParcelableIntentSender> CREATOR = new ParcelCreator(2);
    public final int flags;
    public final Intent intent;
    public final int requestCode;
    public final IntentSender sender;

    public ParcelableIntentSender(Parcel parcel) {
        Parcelable parcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
        // A missing sender fails here with NullPointerException, while a null intent is accepted.
        parcelable.getClass();
        this.sender = (IntentSender) parcelable;
        this.intent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
        this.requestCode = parcel.readInt();
        this.flags = parcel.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // A null parcel is rejected before anything is written.
        parcel.getClass();
        parcel.writeParcelable(this.sender, i);
        parcel.writeParcelable(this.intent, i);
        parcel.writeInt(this.requestCode);
        parcel.writeInt(this.flags);
    }
}

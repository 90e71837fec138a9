/*
 * Binder stub that decodes incoming transactions for the upload-batches callback: code 2 is read
 * into batches and passed to onUploadBatches. Any other code returns false, reporting it as not
 * handled.
 */
package app.measurement;

import android.os.Parcel;

import com.google.android.gms.internal.measurement.l8_2;
import com.google.android.gms.measurement.internal.zzoq;

public abstract class RemoteCallbackStub extends com.google.android.gms.internal.measurement.k8_2 implements UploadBatchesCallback {
    public RemoteCallbackStub(String descriptor){
        super(descriptor);
    }
    
	@Override
	public final boolean t(int i, Parcel parcel, Parcel parcel2) {
        // transaction 2 delivers the upload batches
        if (i == 2) {
            zzoq batches = (zzoq) l8_2.a(parcel, zzoq.CREATOR);
            l8_2.d(parcel);
            ((UploadBatchesCallbackStub)this).onUploadBatches(batches);
            return true;
        }
        return false;
	}
}

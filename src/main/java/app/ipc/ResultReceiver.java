/*
 * A Parcelable handle for a result callback that can cross process boundaries. Writing it to a
 * parcel creates, at most once, a local stub tied to this receiver and writes that stub's binder.
 * Reading it from a parcel turns the binder back into the local IResultReceiver when it lives in
 * this process, and otherwise wraps it in ResultReceiverProxy. Calls reaching the stub end in
 * onReceiveResult.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ResultReceiver> CREATOR=new Parcelable.Creator<ResultReceiver>() {
        @Override // android.os.Parcelable.Creator
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    IResultReceiver receiver;

    ResultReceiver(Parcel parcel) {
        IBinder binder=parcel.readStrongBinder();
        int i=IResultReceiver.ResultReceiverStub.defaultCode;
        IResultReceiver receiver;
        if(binder==null){
            receiver=null;
        }else{
            // For a binder owned by this process, queryLocalInterface returns the stub attached in
            // its constructor, so the existing object is reused rather than wrapped in a proxy.
            IInterface localInterface=binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            receiver=(localInterface==null||!(localInterface instanceof IResultReceiver)) ? new IResultReceiver.ResultReceiverStub.ResultReceiverProxy(
                    binder) : (IResultReceiver)localInterface;
        }
        this.receiver=receiver;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Does nothing by default; subclasses override it to handle results that the stub's onTransact
     * forwards here.
     */
    protected void onReceiveResult(int resultCode,Bundle resultData) {
    }

    @Override
    public void writeToParcel(Parcel parcel,int flags) {
        // The lock ensures that concurrent writes create only one stub, so every parcel written
        // from this object carries the same binder.
        synchronized(this) {
            if(this.receiver==null){
                LocalResultReceiverStub localResultReceiverStub=new LocalResultReceiverStub();
                this.receiver=localResultReceiverStub;
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    /**
     * Subclassed so onTransact can cast to it and reach the enclosing receiver through its outer
     * field.
     */
    class LocalResultReceiverStub extends IResultReceiver.ResultReceiverStub {
        // Receiver that incoming results are delivered to
        final ResultReceiver outer = ResultReceiver.this;
    }
}

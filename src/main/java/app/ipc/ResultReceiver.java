package app.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable that carries a binder, so a result sent to the binder is passed to onReceiveResult on
 * the instance that wrote it.
 */
public class ResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ResultReceiver> CREATOR=new Parcelable.Creator<ResultReceiver>() {
        @Override // android.os.Parcelable.Creator
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ResultReceiver[] newArray(int i) {
            return new ResultReceiver[i];
        }
    };
    IResultReceiver receiver;

    /**
     * A null binder leaves receiver null. A binder from this process gives back its own stub; a
     * binder from another process is wrapped in a proxy.
     */
    ResultReceiver(Parcel parcel) {
        IBinder readStrongBinder=parcel.readStrongBinder();
        int i=IResultReceiver.ResultReceiverStub.defaultCode;
        IResultReceiver asInterface;
        if(readStrongBinder==null){
            asInterface=null;
        }else{
            IInterface queryLocalInterface=readStrongBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            asInterface=(queryLocalInterface==null||!(queryLocalInterface instanceof IResultReceiver)) ? new IResultReceiver.ResultReceiverStub.ResultReceiverProxy(
                    readStrongBinder) : (IResultReceiver)queryLocalInterface;
        }
        this.receiver=asInterface;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Override to handle results. The stub calls this with the result code and a Bundle that may
     * be null; by default it does nothing.
     */
    protected void onReceiveResult(int i,Bundle bundle) {
    }

    @Override
    public void writeToParcel(Parcel parcel,int i) {
        // The stub is created on the first write. The lock makes sure concurrent writes create one
        // stub, so every parcel carries the same binder.
        synchronized(this) {
            if(this.receiver==null){
                LocalResultReceiverStub localResultReceiverStub=new LocalResultReceiverStub();
                this.receiver=localResultReceiverStub;
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    /**
     * Inner class, so each stub is tied to the ResultReceiver that created it and passes results
     * to it.
     */
    class LocalResultReceiverStub extends IResultReceiver.ResultReceiverStub {
        // Receiver that incoming results are delivered to
        final ResultReceiver outer = ResultReceiver.this;
    }
}

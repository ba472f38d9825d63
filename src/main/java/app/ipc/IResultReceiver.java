/*
 * Delivers results from a Binder call to a ResultReceiver. ResultReceiverStub registers itself
 * under the descriptor string. On the first call transaction it reads an int result code and an
 * optional Bundle, then passes both to its owning receiver's onReceiveResult. Interface queries
 * are answered with the same descriptor, and any other code goes to Binder's default handling.
 * ResultReceiverProxy holds a remote IBinder and returns it from asBinder.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    abstract class ResultReceiverStub extends Binder implements IResultReceiver {
        public static final int defaultCode = 0;
        public ResultReceiverStub(){
            attachInterface(this,"android.support.v4.os.IResultReceiver");
        }

        static class ResultReceiverProxy implements IResultReceiver{
            private IBinder remote;

            ResultReceiverProxy(IBinder remote){
                this.remote=remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        @Override
        public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException {
            switch(code){
                case IBinder.FIRST_CALL_TRANSACTION:
                    // enforceInterface checks the descriptor token the caller wrote first and
                    // throws SecurityException if it differs, so the reads after it start at the
                    // int result code.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode=data.readInt();
                    Bundle bundle;
                    ResultReceiver.LocalResultReceiverStub extended;
                    // A nonzero int marks that a Bundle follows; zero delivers a null Bundle.
                    if(data.readInt()!=0){
                        bundle=Bundle.CREATOR.createFromParcel(data);
                    }else{
                        bundle=null;
                    }
                    // Requires that every stub instance is a
                    // ResultReceiver.LocalResultReceiverStub; any other subclass receiving this
                    // transaction would fail this cast with ClassCastException.
                    extended=(ResultReceiver.LocalResultReceiverStub)this;
                    extended.outer.onReceiveResult(resultCode,bundle);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    return super.onTransact(code,data,reply,flags);
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}

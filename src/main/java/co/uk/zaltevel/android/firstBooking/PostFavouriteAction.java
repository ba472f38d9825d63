/*
 * Maps the response to a favourite-vehicle post onto the captured status LiveData. A true success
 * flag posts Result.DEFAULT. Failure posts Result.EMPTY labelled with the first error's message,
 * or a bare Result.EMPTY when the error list is null or empty.
 */
package co.uk.zaltevel.android.firstBooking;

import androidx.lifecycle.MutableLiveData;

import api.model.response.BaseResponse;
import api.model.response.ErrorDetail;
import api.model.response.FavouriteVehicle;

import co.uk.zaltevel.android.model.Result;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class PostFavouriteAction implements Action1<FavouriteVehicle> {
    public final /* synthetic */ MutableLiveData status;

    public PostFavouriteAction(MutableLiveData mutableLiveData) {
        this.status = mutableLiveData;
    }

    @Override // rx.functions.Action1
    public final void call(FavouriteVehicle favouriteVehicle) {
        MutableLiveData status = this.status;
        // FavouriteVehicle is read only through its BaseResponse fields, because only the success
        // flag and the errors matter here.
        BaseResponse postFavouriteResponse = favouriteVehicle;
        Intrinsics.checkNotNullParameter(status, "$status");
        Intrinsics.checkNotNullParameter(postFavouriteResponse, "postFavouriteResponse");
        Boolean isSuccess = postFavouriteResponse.getSuccess();
        Intrinsics.checkNotNullExpressionValue(isSuccess, "postFavouriteResponse.isSuccess");
        // The non-null check above runs before this unboxing, so a missing flag throws there
        // instead of being read as false.
        if (isSuccess) {
            status.setValue(Result.DEFAULT);
        } else {
            if (postFavouriteResponse.getErrors() != null) {
                List<ErrorDetail> errors = postFavouriteResponse.getErrors();
                Intrinsics.checkNotNull(errors);
                if (errors.size() > 0) {
                    Result empty = Result.EMPTY;
                    List<ErrorDetail> firstErrors = postFavouriteResponse.getErrors();
                    Intrinsics.checkNotNull(firstErrors);
                    // Only index 0 is used. With errors such as [A, B], only A's message reaches
                    // the UI.
                    status.setValue(empty.withLabel(firstErrors.get(0).getErrorMessage()));
                    return;
                }
            }
            // This covers errors == null and errors == [], and both give an EMPTY result with no
            // label.
            status.setValue(Result.EMPTY);
        }
    }
}

/*
 * Holds the outcome of communication-preference requests as LiveData. handleResponse publishes the
 * returned sections or the first error message. applyStatusResponse and applyStatusError also
 * write a Result into a status LiveData the caller owns. Every failure path writes the shared
 * errorMessage field, and all writes use setValue, so calls must come from the main thread.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.account.model.Section;

import api.model.response.BaseResponse;
import api.model.response.CommunicationPreferencesResponse;

import co.uk.zaltevel.android.model.Result;

import co.uk.zaltevel.android.utils.UiUtils;

import java.util.ArrayList;

public class ResultsViewModel extends AndroidViewModel {

    /**
     * Set only by a successful handleResponse; failures leave it alone, so observers keep the
     * previous list.
     */
    private MutableLiveData<ArrayList<Section>> listItems = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<Boolean> successState = new MutableLiveData<>();

    public ResultsViewModel(Application application) {
        super(application);
    }

    public LiveData<ArrayList<Section>> getListItems() {
        return listItems;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public void handleResponse(CommunicationPreferencesResponse response) {
        if (response.getSuccess()) {
            listItems.setValue(response.getCommunicationPreferences());
        } else {
            // Only the first error's message is shown; a null or empty error list publishes null,
            // which observers get as a cleared message.
            if (response.getErrors() != null && response.getErrors().size() > 0) {
                errorMessage.setValue(response.getErrors().get(0).getErrorMessage());
            } else {
                errorMessage.setValue(null);
            }
        }
    }

    /**
     * Used for request failures, not failed responses; listItems stays as it was.
     */
    public void showError(Throwable t) {
        errorMessage.setValue(UiUtils.extractApiErrorMessage(t));
    }

    /**
     * On success status gets Result.DEFAULT and successState becomes true. With errors [A, B],
     * status gets EMPTY labelled "A" and errorMessage gets "A". With no errors, status gets a
     * plain EMPTY and errorMessage gets null.
     */
    public void applyStatusResponse(MutableLiveData status, BaseResponse response) {
        if (response.getSuccess()) {
            status.setValue(Result.DEFAULT);
            successState.setValue(true);
        } else {
            if (response.getErrors() != null && response.getErrors().size() > 0) {
                String errMsg = response.getErrors().get(0).getErrorMessage();
                status.setValue(Result.EMPTY.withLabel(errMsg));
                errorMessage.setValue(errMsg);
            } else {
                status.setValue(Result.EMPTY);
                errorMessage.setValue(null);
            }
        }
    }

    public void applyStatusError(MutableLiveData status, Throwable t) {
        // The status label and errorMessage both get text extracted from the same Throwable.
        status.setValue(Result.EMPTY.withLabel(UiUtils.extractApiErrorMessage(t)));
        errorMessage.setValue(UiUtils.extractApiErrorMessage(t));
    }
}

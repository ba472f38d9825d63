/*
 * Holds the latest error for observers, and each setError call replaces the previous one. setValue
 * is used, so setError must be called on the main thread.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class ErrorViewModel extends AndroidViewModel {

    private MutableLiveData<Throwable> errorLiveData;

    public ErrorViewModel(Application application) {
        super(application);

        errorLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errorLiveData;
    }

    public void setError(Throwable error) {
        errorLiveData.setValue(error);
    }
}

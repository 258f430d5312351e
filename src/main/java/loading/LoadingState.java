package loading;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Nested loading counter: every start() is matched by one finish(). isLoading() is true while at
 * least one operation runs. Safe to call from any thread; off the main thread the value is posted.
 */
public class LoadingState {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private int count;

    public void start() {
        synchronized (this) {
            count++;
        }
        publish();
    }

    public void finish() {
        synchronized (this) {
            if (count > 0) {
                count--;
            }
        }
        publish();
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    private void publish() {
        boolean value;
        synchronized (this) {
            value = count > 0;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loading.setValue(value);
        } else {
            loading.postValue(value);
        }
    }
}

/*
 * Holds a fixed placeholder text for the notifications screen as LiveData, set only in the
 * constructor.
 */
package com.drarodor.outfit.ui.notifications;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {

    private final MutableLiveData<String> mText;

    public NotificationsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is notifications fragment");
    }

    /**
     * Typed as LiveData so observers can read the text but not set it.
     */
    public LiveData<String> getText() {
        return mText;
    }
}

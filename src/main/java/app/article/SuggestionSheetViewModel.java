package app.article;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.provider.edit.item.Attachment;

/**
 * The state of the suggestion sheet, shared by its two pages: the page shown (0 the list, 1 the
 * opened suggestion), the result it ends with, and the messages it shows.
 */
public class SuggestionSheetViewModel extends ViewModel {

    /** The sheet's result after the answer was kept as a page. */
    public static final int ACTION_KEPT = 1;

    private final MutableLiveData<Integer> page = new MutableLiveData<>();
    private final MutableLiveData<Boolean> swipeEnabled = new MutableLiveData<>();
    private final MutableLiveData<Integer> result = new MutableLiveData<>();
    private final MutableLiveData<Void> closeEvent = new MutableLiveData<>();
    private final MutableLiveData<String> message = new MutableLiveData<>();
    private final MutableLiveData<String> suggestionId = new MutableLiveData<>();
    private Attachment attachment;
    private int currentPage;
    private boolean dismissable = true;

    public LiveData<Integer> getPage() {
        return page;
    }

    public LiveData<Boolean> getSwipeEnabled() {
        return swipeEnabled;
    }

    public LiveData<Integer> getResult() {
        return result;
    }

    public LiveData<Void> getCloseEvent() {
        return closeEvent;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    /** The suggestion that page 1 shows. */
    public LiveData<String> getSuggestionId() {
        return suggestionId;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /** Starts on the list; there is nothing to swipe to before a suggestion is opened. */
    public void init() {
        currentPage = 0;
        swipeEnabled.setValue(false);
    }

    /** Shows the page that the arguments chose. */
    public void start() {
        page.setValue(currentPage);
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        currentPage = 1;
    }

    public void openSuggestion(String id) {
        suggestionId.setValue(id);
        currentPage = 1;
        page.setValue(1);
        swipeEnabled.setValue(true);
    }

    /** Back goes from the opened suggestion to the list, and from the list closes the sheet. */
    public void onBack(int shownPage) {
        if (shownPage > 0) {
            currentPage = 0;
            page.setValue(0);
        } else if (dismissable) {
            closeEvent.setValue(null);
        }
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void setResult(int action) {
        result.setValue(action);
    }

    public void showMessage(String text) {
        message.setValue(text);
    }
}

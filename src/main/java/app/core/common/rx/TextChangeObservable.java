/*
 * Turns an EditText's edits into an Observable of strings. It emits the text present at
 * subscription, then the text after each change, and removes its watcher when disposed.
 */
package app.core.common.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import io.reactivex.rxjava3.core.Observable;

/**
 * The text of a field: the current text on subscribe, then each change.
 */
public final class TextChangeObservable {

    private TextChangeObservable() {
    }

    public static Observable<CharSequence> from(EditText view) {
        return Observable.create(emitter -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // toString gives an immutable copy, so later edits to s do not alter a value
                    // that was already emitted.
                    emitter.onNext(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            emitter.onNext(view.getText().toString());
            view.addTextChangedListener(watcher);
            // Each subscription adds its own watcher, and disposing it removes only that one.
            emitter.setCancellable(() -> view.removeTextChangedListener(watcher));
        });
    }
}

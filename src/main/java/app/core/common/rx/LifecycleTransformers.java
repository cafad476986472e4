/*
 * Builds a transformer that ends an Observable, Single or Maybe when the owner's lifecycle reaches
 * a chosen event, which is ON_DESTROY for bind. The transformer wraps a Completable that completes
 * on that event, and each stream is cut off with takeUntil against it. Every subscription adds its
 * own lifecycle observer and removes it again when the stream ends.
 */
package app.core.common.rx;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.MaybeTransformer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;

/**
 * Ends a stream when its owner is destroyed, or reaches the event given to untilEvent.
 */
public final class LifecycleTransformers {

    private LifecycleTransformers() {
    }

    public static <T> Transformer<T> bind(LifecycleOwner owner) {
        return new Transformer<>(owner.getLifecycle(), Lifecycle.Event.ON_DESTROY);
    }

    /** Ends the stream when the owner reaches the event. */
    public static <T> Transformer<T> untilEvent(LifecycleOwner owner, Lifecycle.Event end) {
        return new Transformer<>(owner.getLifecycle(), end);
    }

    public static final class Transformer<T> implements ObservableTransformer<T, T>,
            SingleTransformer<T, T>, MaybeTransformer<T, T> {

        private final Completable ended;

        Transformer(Lifecycle lifecycle, Lifecycle.Event end) {
            // Completable.create runs this body on each subscription, so one transformer can serve
            // many streams.
            ended = Completable.create(emitter -> {
                // A destroyed lifecycle sends no more events, so the stream is ended at once
                // instead of staying open.
                if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                    emitter.onComplete();
                    return;
                }
                LifecycleEventObserver observer = (source, event) -> {
                    if (event == end) emitter.onComplete();
                };
                lifecycle.addObserver(observer);
                // Removing the observer when the stream ends or is disposed keeps the lifecycle
                // from holding on to it.
                emitter.setCancellable(() -> lifecycle.removeObserver(observer));
            });
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            return upstream.takeUntil(ended.toObservable());
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            // A Single cannot end without a value, so RxJava ends it with a CancellationException
            // error, while Observable and Maybe simply complete.
            return upstream.takeUntil(ended);
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            return upstream.takeUntil(ended.toMaybe());
        }
    }
}

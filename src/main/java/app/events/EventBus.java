package app.events;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {

    private Subject<BusEvent, BusEvent> bus;

    private static EventBus instance;

    public EventBus() {
        // SerializedSubject lets post be called from several threads while keeping the subject's
        // calls serialised.
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * An event passes when its runtime class equals eventClass or is a subclass or implementation
     * of eventClass. Events of a superclass of eventClass do not pass.
     */
    public <T extends BusEvent> Observable<T> ofType(final Class<T> eventClass) {
        return bus.filter(new Func1<BusEvent, Boolean>() {
            @Override
            public Boolean call(BusEvent event) {
                return eventClass.isInstance(event);
            }
        }).map(new Func1<BusEvent, T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T call(BusEvent event) {
                return (T) event;
            }
        });
    }

    public void post(BusEvent event) {
        bus.onNext(event);
    }
}

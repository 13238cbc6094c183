// Stand-in for the app's event bus library (event.bus.core): a thin wrapper that hands every call
// on to greenrobot's EventBus 2.4, which delivers onEventMainThread(...) subscriber methods.
package event.bus.core;

import de.greenrobot.event.EventBus;

public final class EventDispatcher {
	private static final EventDispatcher INSTANCE = new EventDispatcher();

	public static EventDispatcher getInstance() {
		return INSTANCE;
	}

	public void register(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	public void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public boolean isRegistered(Object subscriber) {
		return EventBus.getDefault().isRegistered(subscriber);
	}

	public void post(Object event) {
		EventBus.getDefault().post(event);
	}
}

package com.telmemex.assistant.mobile.market.data;

import com.telmemex.assistant.mobile.market.config.Event;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.config.LinkEvent;
import com.telmemex.assistant.mobile.market.config.TextEvent;
import com.telmemex.assistant.mobile.market.config.TypedEventListener;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 系统事件。The listeners live in config.EventCenter: every call here hands on to it, so an event
 * fired under either name reaches the listeners of both. Event ids: 1 package installed, 2 package
 * removed, 4 download/install state of a package changed, 5 update list changed, 15 installed
 * list refreshed.
 */
public final class SystemEvent {

	/** 事件侦听器 */
	public interface EventListener {
		void onEvent(int eventId, EventTypeData data);
	}

	/** 预处理侦听器, called before every EventListener of the same id */
	public interface PreEventListener {
		void onPreEvent(int type, EventTypeData data);
	}

	public static class EventTypeData {
	}

	/** id 1 */
	public static class EventType1Data extends EventTypeData {
		public String packageName;
	}

	/** id 2 */
	public static class EventType2Data extends EventTypeData {
		public String packageName;
	}

	/** id 4; multiple means refresh everything */
	public static class EventType4Data extends EventTypeData {
		public String packageName;
		public boolean multiple;
	}

	/** carries data that has no EventCenter event class */
	private static final class DataEvent implements Event {
		final int type;
		final EventTypeData data;

		DataEvent(int type, EventTypeData data) {
			this.type = type;
			this.data = data;
		}

		@Override
		public int getType() {
			return type;
		}
	}

	/** EventCenter holds listeners weakly; this keeps each adapter as long as its listener lives. */
	private static final Map<EventListener, ListenerAdapter> adapters = new WeakHashMap<EventListener, ListenerAdapter>();
	/** Pre-listeners are registered once from static blocks and kept for the life of the process. */
	private static final Map<PreEventListener, TypedEventListener> preAdapters = new IdentityHashMap<PreEventListener, TypedEventListener>();

	private static final class ListenerAdapter implements com.telmemex.assistant.mobile.market.config.EventListener {
		private final WeakReference<EventListener> listener;

		ListenerAdapter(EventListener listener) {
			this.listener = new WeakReference<EventListener>(listener);
		}

		@Override
		public void onEvent(int type, Event event) {
			EventListener l = listener.get();
			if (l != null)
				l.onEvent(type, toData(event));
		}
	}

	public static synchronized void addListener(int eventId, EventListener listener) {
		ListenerAdapter adapter = adapters.get(listener);
		if (adapter == null) {
			adapter = new ListenerAdapter(listener);
			adapters.put(listener, adapter);
		}
		EventCenter.addListener(eventId, adapter);
	}

	public static synchronized void removeListener(int eventId, EventListener listener) {
		ListenerAdapter adapter = adapters.get(listener);
		if (adapter != null)
			EventCenter.removeListener(eventId, adapter);
	}

	public static synchronized void addPreListener(int eventId, final PreEventListener listener) {
		TypedEventListener adapter = preAdapters.get(listener);
		if (adapter == null) {
			adapter = new TypedEventListener() {
				@Override
				public void onTypedEvent(int type, Event event) {
					listener.onPreEvent(type, toData(event));
				}
			};
			preAdapters.put(listener, adapter);
		}
		EventCenter.addTypedListener(eventId, adapter);
	}

	public static void fireEvent(int eventId) {
		EventCenter.send(eventId);
	}

	public static void fireEvent(int eventId, EventTypeData data) {
		EventCenter.dispatch(eventId, toEvent(eventId, data));
	}

	private static Event toEvent(int eventId, EventTypeData data) {
		if (data == null)
			return null;
		if (eventId == 1 && data instanceof EventType1Data) {
			TextEvent e = new TextEvent();
			e.text = ((EventType1Data) data).packageName;
			return e;
		}
		if (eventId == 2 && data instanceof EventType2Data) {
			LinkEvent e = new LinkEvent();
			e.url = ((EventType2Data) data).packageName;
			return e;
		}
		if (eventId == 4 && data instanceof EventType4Data) {
			FlaggedTextEvent e = new FlaggedTextEvent();
			e.text = ((EventType4Data) data).packageName;
			e.flag = ((EventType4Data) data).multiple;
			return e;
		}
		return new DataEvent(eventId, data);
	}

	private static EventTypeData toData(Event event) {
		if (event instanceof DataEvent)
			return ((DataEvent) event).data;
		if (event instanceof TextEvent) {
			EventType1Data d = new EventType1Data();
			d.packageName = ((TextEvent) event).text;
			return d;
		}
		if (event instanceof LinkEvent) {
			EventType2Data d = new EventType2Data();
			d.packageName = ((LinkEvent) event).url;
			return d;
		}
		if (event instanceof FlaggedTextEvent) {
			EventType4Data d = new EventType4Data();
			d.packageName = ((FlaggedTextEvent) event).text;
			d.multiple = ((FlaggedTextEvent) event).flag;
			return d;
		}
		return null;
	}
}

/*
 * Checks that SystemEvent and EventCenter share listeners in both directions. A TextEvent
 * dispatched through EventCenter reaches SystemEvent listeners as EventType1Data, with its text as
 * packageName. EventType4Data fired through SystemEvent reaches EventCenter listeners as a
 * FlaggedTextEvent, with packageName as text and multiple as flag.
 */
package com.telmemex.assistant.mobile.market.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmemex.assistant.mobile.market.config.Event;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.EventListener;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.config.TextEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** One event bus: SystemEvent and EventCenter reach each other's listeners; pre-listeners run first. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventTest {

	@Test
	public void eventFiredThroughEventCenterReachesSystemEventListenersAfterPreListeners() {
		final List<String> calls = new ArrayList<String>();
		SystemEvent.PreEventListener pre = new SystemEvent.PreEventListener() {
			@Override
			public void onPreEvent(int type, SystemEvent.EventTypeData data) {
				calls.add("pre:" + ((SystemEvent.EventType1Data) data).packageName);
			}
		};
		SystemEvent.EventListener listener = new SystemEvent.EventListener() {
			@Override
			public void onEvent(int eventId, SystemEvent.EventTypeData data) {
				calls.add("on:" + ((SystemEvent.EventType1Data) data).packageName);
			}
		};
		SystemEvent.addListener(1, listener);
		// The pre-listener is registered after the listener, so the expected order shows
		// pre-listeners run first whatever the registration order.
		SystemEvent.addPreListener(1, pre);

		TextEvent installed = new TextEvent();
		installed.text = "com.example.app";
		EventCenter.dispatch(1, installed);

		assertEquals("[pre:com.example.app, on:com.example.app]", calls.toString());

		SystemEvent.removeListener(1, listener);
		EventCenter.dispatch(1, installed);
		// After removal only the pre-listener still runs, adding one call: 2 + 1 = 3.
		assertEquals(3, calls.size());
	}

	@Test
	public void eventFiredThroughSystemEventReachesEventCenterListeners() {
		final List<Event> got = new ArrayList<Event>();
		EventListener listener = new EventListener() {
			@Override
			public void onEvent(int type, Event event) {
				got.add(event);
			}
		};
		// Listeners are keyed by event type; 4 matches the id fired below.
		EventCenter.addListener(4, listener);

		SystemEvent.EventType4Data data = new SystemEvent.EventType4Data();
		data.packageName = "com.example.app";
		data.multiple = true;
		SystemEvent.fireEvent(4, data);

		assertEquals(1, got.size());
		FlaggedTextEvent event = (FlaggedTextEvent) got.get(0);
		assertEquals("com.example.app", event.text);
		assertTrue(event.flag);
	}
}

/*
 * Static publish/subscribe hub keyed by integer event type. Listeners are held through weak
 * references, so registering does not keep them alive, and collected ones are skipped at dispatch
 * rather than removed. dispatch checks that a supplied event matches the type, then synchronously
 * calls every live TypedEventListener for that type followed by every live EventListener, logging
 * how long each plain listener and the whole dispatch took.
 */
package com.telmemex.assistant.mobile.market.config;

import com.telmemex.assistant.mobile.market.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件分发的通用工具类
 * 
 * 
 */
public final class EventCenter {
	// 两类侦听器,类型不同
	private static Map<Integer, ArrayList<WeakReference<EventListener>>> listeners = new HashMap<Integer, ArrayList<WeakReference<EventListener>>>();
	private static Map<Integer, ArrayList<WeakReference<TypedEventListener>>> typedListeners = new HashMap<Integer, ArrayList<WeakReference<TypedEventListener>>>();

	/**
	 * 发送一个事件
	 * 
	 * @param type
	 */
	public static void send(int type) {
		// Dispatches with no payload, so listeners receive a null event.
		dispatch(type, null);
	}

	/**
	 * 增加一个事件侦听器,同一侦听者不重复添加
	 * 
	 * @param type
	 *            过滤分类type
	 * @param listener
	 *            事件侦听者
	 */
	public static void addListener(int type, EventListener listener) {
		// Duplicates are found by identity among live references; re-adding the same EventListener
		// for a type does nothing.
		ArrayList<WeakReference<EventListener>> container = listeners.get(type);
		if (container == null)
			container = new ArrayList<WeakReference<EventListener>>();
		WeakReference<EventListener> ref = new WeakReference<EventListener>(listener);
		boolean exists = false;
		for (WeakReference<EventListener> item : container) {
			if (item.get() == listener) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			container.add(ref);
			listeners.put(type, container);
		}
	}

	/**
	 * 添加一个带类型的侦听器
	 * 
	 * @param type
	 *            过滤分類type
	 * @param listener
	 *            事件侦听者
	 */
	public static void addTypedListener(int type, TypedEventListener listener) {
		ArrayList<WeakReference<TypedEventListener>> container = typedListeners.get(type);
		if (container == null)
			container = new ArrayList<WeakReference<TypedEventListener>>();
		// Unlike addListener there is no duplicate check, so adding a listener twice makes it
		// receive each event twice.
		container.add(new WeakReference<TypedEventListener>(listener));
		typedListeners.put(type, container);
	}

	/**
	 * 移除一个侦听器
	 * 
	 * @param type
	 * @param listener
	 */
	public static void removeListener(int type, EventListener listener) {
		ArrayList<WeakReference<EventListener>> container = listeners.get(type);
		if (container != null) {
			// Removes only the first matching reference and returns; cleared references stay in
			// the list.
			for (int i = 0; i < container.size(); i++) {
				WeakReference<EventListener> obj = container.get(i);
				EventListener temp = obj.get();
				if (temp == listener) {
					container.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * 分发一个事件
	 * 
	 * @param event
	 */
	public static void dispatch(int type, Event event) {
		// A null event is allowed; a non-null one must report the same type, e.g. a TextEvent
		// (type 1) dispatched as type 2 throws.
		if (event != null && event.getType() != type)
			throw new RuntimeException("事件类型数据不匹配");

		long start = System.currentTimeMillis();

		ArrayList<WeakReference<TypedEventListener>> newcontainer = typedListeners.get(type);
		if (newcontainer != null) {
			for (int i = 0; i < newcontainer.size(); i++) {
				TypedEventListener temp = newcontainer.get(i).get();
				if (temp != null) {
					temp.onTypedEvent(type, event);
				}
			}
		}

		ArrayList<WeakReference<EventListener>> container = listeners.get(type);
		if (container != null) {
			for (int i = 0; i < container.size(); i++) {
				EventListener temp = container.get(i).get();
				if (temp != null) {
					long s = System.currentTimeMillis();
					temp.onEvent(type, event);
					long e = System.currentTimeMillis();
					Logger.debug("SystemEvent", "listener " + temp.getClass().getName() + ":" + (e - s));
				}
			}
		}

		long end = System.currentTimeMillis();

		Logger.debug("SystemEvent", "tatal:" + (end - start));
	}
}

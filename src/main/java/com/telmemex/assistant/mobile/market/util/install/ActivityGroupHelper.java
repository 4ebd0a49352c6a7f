/*
 * Removes a child activity from an ActivityGroup. LocalActivityManager.destroyActivity is called
 * first, then reflection deletes the entry from the manager's private mActivities map and from the
 * mActivityArray list, whose records are matched by their id field.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * Activity group处理.
 */
public final class ActivityGroupHelper {
	/**
	 * 
	 * Remove activity from ActivityGroup.
	 * 
	 * @param parent
	 *            ActivityGroup parent
	 * @param id
	 *            activity identifier
	 * @return is removed
	 */
	public static boolean removeActivity(ActivityGroup parent, String id) {
		LocalActivityManager manager = parent.getLocalActivityManager();
		if (manager == null) {
			return false;
		}
		// remove activity form LocalActivityManager
		manager.destroyActivity(id, true);
		// Reflection failures are printed and swallowed, so the method returns true whenever a
		// manager exists, even if the private records were left in place.
		try {
			// remove activity info form LocalActivityManager
			Field activitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
			if (activitiesField != null) {
				activitiesField.setAccessible(true);
				Map activities = (Map) activitiesField.get(manager);
				if (activities != null) {
					activities.remove(id);
				}
				Field activityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
				if (activityArrayField != null) {
					activityArrayField.setAccessible(true);
					ArrayList activityArray = (ArrayList) activityArrayField.get(manager);
					if (activityArray != null) {
						for (Object record : activityArray) {
							Field idField = record.getClass().getDeclaredField("id");
							if (idField != null) {
								idField.setAccessible(true);
								String _id = (String) idField.get(record);
								if (id.equals(_id)) {
									activityArray.remove(record);
									// The break is required: removing from the list inside a
									// for-each and then continuing would throw
									// ConcurrentModificationException.
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}

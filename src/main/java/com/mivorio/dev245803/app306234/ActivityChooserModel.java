/*
 * Keeps one shared model per history file name, listing the activities able to handle an intent in
 * order of how often each was chosen. get hands out the cached model, and its constructor loads
 * the saved counts. setIntent then queries the package manager and sorts by those counts.
 * chooseActivity consults the listener, raises the chosen component's count, rewrites the XML file
 * and re-sorts. Counts are keyed by component rather than by intent, so every intent set on the
 * same model shares them.
 */
package com.mivorio.dev245803.app306234;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that handle a share intent, the most often chosen first. The choices are
 * counted in a history file, an XML file of the given name among the app's files.
 */
public class ActivityChooserModel {

	/**
	 * Consulted before a chosen activity is launched.
	 */
	public interface OnChooseActivityListener {
		/**
		 * @return Whether the chosen activity may be launched.
		 */
		public boolean onChooseActivity();
	}

	/**
	 * Cache keyed by history file name and guarded by its own monitor in get, so two callers with
	 * the same name receive the same instance; entries are never removed.
	 */
	private static final Map<String, ActivityChooserModel> MODELS = new HashMap<String, ActivityChooserModel>();

	private final Context context;

	private final String historyFileName;

	/** Choice counts by flattened component name. */
	private final Map<String, Integer> history = new HashMap<String, Integer>();

	/**
	 * Replaced wholesale by setIntent; until then it is empty, so getActivityCount answers 0 and
	 * getActivity throws for any index.
	 */
	private List<ResolveInfo> activities = new ArrayList<ResolveInfo>();

	/**
	 * Template for the launch intent; chooseActivity copies it and only adds a component, so
	 * setIntent must be called first.
	 */
	private Intent intent;

	private OnChooseActivityListener listener;

	/**
	 * Gives the one model of a history file, made and its history read on first use.
	 */
	public static ActivityChooserModel get(Context context, String historyFileName) {
		synchronized (MODELS) {
			ActivityChooserModel model = MODELS.get(historyFileName);
			if (model == null) {
				// Keeping the application context means the cached model holds no reference to the
				// caller's activity.
				model = new ActivityChooserModel(context.getApplicationContext(), historyFileName);
				MODELS.put(historyFileName, model);
			}
			return model;
		}
	}

	private ActivityChooserModel(Context context, String historyFileName) {
		this.context = context;
		this.historyFileName = historyFileName;
		readHistory();
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
		// Copied into a new list, so the in-place sort below works on this model's own list.
		activities = new ArrayList<ResolveInfo>(context.getPackageManager()
				.queryIntentActivities(intent, 0));
		sortActivities();
	}

	public int getActivityCount() {
		return activities.size();
	}

	public ResolveInfo getActivity(int index) {
		return activities.get(index);
	}

	public void setOnChooseActivityListener(OnChooseActivityListener listener) {
		this.listener = listener;
	}

	/**
	 * Counts the choice and returns the intent aimed at the activity, or null, counting nothing,
	 * when the listener refuses.
	 */
	public Intent chooseActivity(int index) {
		if (listener != null && !listener.onChooseActivity()) {
			return null;
		}
		ResolveInfo activity = activities.get(index);
		ComponentName component = component(activity);
		String key = component.flattenToString();
		// Example: a component chosen twice before is stored as 3; an unseen one starts from 0 and
		// becomes 1.
		history.put(key, count(key) + 1);
		writeHistory();
		// Re-sorting can move the chosen activity ahead, so an index handed out earlier may now
		// point at another activity.
		sortActivities();
		// A copy, so the stored template stays without a component.
		return new Intent(intent).setComponent(component);
	}

	private int count(String key) {
		Integer count = history.get(key);
		return count == null ? 0 : count;
	}

	private static ComponentName component(ResolveInfo activity) {
		return new ComponentName(activity.activityInfo.packageName, activity.activityInfo.name);
	}

	private void sortActivities() {
		// A stable sort: activities chosen equally often keep the package manager's order.
		Collections.sort(activities, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo a, ResolveInfo b) {
				// Descending by count: with count 5 for b and 2 for a this gives 3, placing b
				// first; unseen components count 0.
				return count(component(b).flattenToString()) - count(component(a).flattenToString());
			}
		});
	}

	private void readHistory() {
		try {
			InputStream in = context.openFileInput(historyFileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, null);
				// Only record elements are read and everything else is skipped. A record whose
				// count is missing or not an integer ends the read there, and the records before
				// it are kept.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && parser.getName().equals("record")) {
						history.put(parser.getAttributeValue(null, "activity"),
								Integer.parseInt(parser.getAttributeValue(null, "count")));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// No history yet, or an unreadable one: start counting afresh.
		}
	}

	private void writeHistory() {
		try {
			// MODE_PRIVATE replaces the file's previous content with this full snapshot of the
			// map.
			OutputStream out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "history");
				for (Map.Entry<String, Integer> record : history.entrySet()) {
					serializer.startTag(null, "record");
					serializer.attribute(null, "activity", record.getKey());
					serializer.attribute(null, "count", record.getValue().toString());
					serializer.endTag(null, "record");
				}
				serializer.endTag(null, "history");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// The counts stay in memory; the file catches up with the next choice.
		}
	}
}

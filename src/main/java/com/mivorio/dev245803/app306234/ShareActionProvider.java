package com.mivorio.dev245803.app306234;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * This is a provider for a share action. It is responsible for creating views
 * that enable data sharing and also to show a sub menu with sharing actions if
 * the hosting item is placed in the overflow menu.
 * <p>
 * The client can set the actual intent for sharing via
 * {@link #setShareIntent(android.content.Intent)}.
 * </p>
 */
public class ShareActionProvider extends ActionProvider {

	/**
	 * Up to this many activities appear directly in the overflow sub menu. Any further ones are
	 * reachable only through the "see all" entry.
	 */
	private final static int MAX_INLINE_ACTIVITIES = 4;

	private final Context context;

	private int maxVisibleItems = MAX_INLINE_ACTIVITIES;

	private final ItemClickListener itemClickListener;

	private String historyFileName = "share_history.xml";

	private OnShareListener shareListener;

	private ActivityChooserModel.OnChooseActivityListener chooseListener;

	private final class ItemClickListener implements
			MenuItem.OnMenuItemClickListener {

		@Override
		public final boolean onMenuItemClick(MenuItem item) {
			int itemId = item.getItemId();
			// The menu item id was set to the activity's position in the model in
			// onPrepareSubMenu, so it maps straight back to that entry. A null intent means
			// nothing is launched, but the click still counts as handled.
			Intent launchIntent = ActivityChooserModel.get(context,
					historyFileName).chooseActivity(itemId);
			if (launchIntent != null) {
				context.startActivity(launchIntent);
			}
			return true;
		}
	}

	private final class ChooserListener implements
			ActivityChooserModel.OnChooseActivityListener {
		private ChooserListener() {
		}

		@Override
		public final boolean onChooseActivity() {
			boolean result = false;
			// With no share listener set, the chooser is told not to launch the default activity.
			if (shareListener != null) {
				result = shareListener.canShare();
			}
			return result;
		}
	}

	/**
	 * Listener that is consulted when an activity is chosen from the history.
	 */
	public interface OnShareListener {
		/**
		 * Allows the hosting client to denote if the default sharing action
		 * should be launched.
		 * 
		 * @return Whether to allow launch of the default activity.
		 */
		public boolean canShare();
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param context
	 *            Context for accessing resources.
	 */
	public ShareActionProvider(Context context) {
		super(context);
		this.itemClickListener = new ItemClickListener();
		this.context = context;
	}

	/**
	 * Sets an intent for sharing an item.
	 * 
	 * @param shareIntent
	 *            The share intent.
	 */
	public final void setShareIntent(Intent shareIntent) {
		ActivityChooserModel.get(context, historyFileName).setIntent(
				shareIntent);
	}

	/**
	 * Sets the file name of a history file for persisting and restoring history
	 * data.
	 * 
	 * @param historyFile
	 *            The history file.
	 * 
	 * @see ActivityChooserModel
	 */
	public final void setHistoryFileName(String historyFile) {
		this.historyFileName = historyFile;
		// The new history file gets the chooser listener only when a share listener is already
		// present. The same ChooserListener instance is reused across file names.
		if (shareListener != null) {
			if (chooseListener == null) {
				chooseListener = new ChooserListener();
			}
			ActivityChooserModel.get(context, historyFileName)
					.setOnChooseActivityListener(chooseListener);
		}
	}

	/**
	 * Sets the listener that decides whether a chosen activity is launched.
	 * 
	 * @param listener
	 *            The share listener.
	 */
	public final void setOnShareListener(OnShareListener listener) {
		this.shareListener = listener;
		// Gives the current history file's model the chooser listener.
		setHistoryFileName(historyFileName);
	}

	@Override
	public View onCreateActionView() {
		// The model is looked up by the current history file name, so setHistoryFileName must come
		// before the view is created to take effect here.
		ActivityChooserModel dataModel = ActivityChooserModel.get(context,
				historyFileName);
		ActivityChooserView activityChooserView = new ActivityChooserView(
				context);
		activityChooserView.setActivityChooserModel(dataModel);
		TypedValue outTypedValue = new TypedValue();
		// Resolving with references followed gives the drawable's resource id in resourceId, not
		// an indirect attribute.
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable,
				outTypedValue, true);
		Drawable drawable = context.getResources().getDrawable(
				outTypedValue.resourceId);
		activityChooserView.setExpandButtonDrawable(drawable);
		activityChooserView.setProvider(this);
		activityChooserView.initButtons();
		activityChooserView.updateAppearance();
		return activityChooserView;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// The sub menu is prepared again each time it opens. Clearing first keeps items from
		// piling up.
		subMenu.clear();
		ActivityChooserModel dataModel = ActivityChooserModel.get(context,
				historyFileName);
		PackageManager packageManager = context.getPackageManager();
		// Populate the sub-menu with a sub set of the activities.
		int activityCount = dataModel.getActivityCount();
		// For example, 6 activities with a limit of 4 give items 0 to 3 here, then a "see all"
		// entry listing all 6.
		int visibleActivityCount = Math.min(activityCount, maxVisibleItems);
		for (int i = 0; i < visibleActivityCount; i++) {
			ResolveInfo activity = dataModel.getActivity(i);
			subMenu.add(0, i, i,
					activity.loadLabel(packageManager))
					.setIcon(activity.loadIcon(packageManager))
					.setOnMenuItemClickListener(itemClickListener);
		}
		// Add a sub-menu for showing all activities as a list item.
		if (visibleActivityCount < activityCount) {
			// The "see all" entry takes the id just after the inline items. Its children reuse the
			// ids 0 to activityCount - 1, so the same click listener maps them to the model.
			SubMenu allActivitiesSubMenu = subMenu.addSubMenu(0,
					visibleActivityCount, visibleActivityCount,
					context
						.getString(R.string.activity_chooser_view_see_all));
			for (int i = 0; i < activityCount; i++) {
				ResolveInfo activity = dataModel.getActivity(i);
				allActivitiesSubMenu.add(0, i, i, activity.loadLabel(packageManager))
						.setIcon(activity.loadIcon(packageManager))
						.setOnMenuItemClickListener(itemClickListener);
			}
		}
	}
}

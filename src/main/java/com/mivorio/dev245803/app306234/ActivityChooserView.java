/*
 * A horizontal strip of two image buttons over an ActivityChooserModel. The model, expand drawable
 * and provider are set first, then initButtons creates the buttons, reading the drawable once.
 * updateAppearance needs both the model and the buttons. Every launch, whether from the default
 * button or from the dialog, goes through the model so its counts and order change, and then the
 * buttons are refreshed.
 */
package com.mivorio.dev245803.app306234;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action's view: a button for the most often chosen activity, and an expand button
 * that lists every activity in a dialog.
 */
public class ActivityChooserView extends LinearLayout {

	private ActivityChooserModel dataModel;

	private Drawable expandButtonDrawable;

	/**
	 * Told through subUiVisibilityChanged when the list dialog opens and closes.
	 */
	private ActionProvider provider;

	private ImageButton defaultButton;

	private ImageButton expandButton;

	public ActivityChooserView(Context context) {
		super(context);
	}

	public void setActivityChooserModel(ActivityChooserModel dataModel) {
		this.dataModel = dataModel;
	}

	public void setExpandButtonDrawable(Drawable drawable) {
		this.expandButtonDrawable = drawable;
	}

	public void setProvider(ActionProvider provider) {
		this.provider = provider;
	}

	public void initButtons() {
		defaultButton = new ImageButton(getContext());
		defaultButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Index 0 is the most chosen activity, since the model keeps its list sorted.
				launch(0);
			}
		});
		expandButton = new ImageButton(getContext());
		// Read only here, so a drawable set after initButtons is not shown.
		expandButton.setImageDrawable(expandButtonDrawable);
		expandButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showAllActivities();
			}
		});
		addView(defaultButton);
		addView(expandButton);
	}

	/**
	 * Shows the first activity's icon on the default button; with no activity, hides it and
	 * disables the expand button.
	 */
	public void updateAppearance() {
		boolean hasActivities = dataModel.getActivityCount() > 0;
		if (hasActivities) {
			defaultButton.setImageDrawable(dataModel.getActivity(0).loadIcon(
					getContext().getPackageManager()));
		}
		defaultButton.setVisibility(hasActivities ? VISIBLE : GONE);
		expandButton.setEnabled(hasActivities);
	}

	private void launch(int index) {
		Intent launchIntent = dataModel.chooseActivity(index);
		// A null intent means the model's listener refused; nothing starts, but the buttons are
		// still refreshed.
		if (launchIntent != null) {
			getContext().startActivity(launchIntent);
		}
		// The choice may have moved another activity to the front.
		updateAppearance();
	}

	private void showAllActivities() {
		PackageManager packageManager = getContext().getPackageManager();
		// Labels follow the model's current order, so dialog item which is model index which, as
		// long as nothing re-sorts the list while the dialog is open.
		CharSequence[] labels = new CharSequence[dataModel.getActivityCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = dataModel.getActivity(i).loadLabel(packageManager);
		}
		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(R.string.activity_chooser_view_see_all)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launch(which);
					}
				}).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Pairs with the true sent before show, however the dialog closes, including after
				// an item is picked.
				provider.subUiVisibilityChanged(false);
			}
		});
		provider.subUiVisibilityChanged(true);
		dialog.show();
	}
}

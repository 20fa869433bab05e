/*
 * Builds an AlertDialog-based dialog through a chained Builder. The Builder makes the dialog in
 * its constructor, and each setter changes that one instance at once, so create() only hands it
 * back. setItems and setSingleChoiceItems both go through setList, which puts a ListView of a
 * string array into the dialog body.
 */
package com.ixralin.storymemo.advertisement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's confirmation, list and choice dialog. The platform's AlertDialog draws it; a list is a
 * ListView in its body.
 */
public class AdvertisementDialog extends AlertDialog {

	/**
	 * Protected: code outside this package and its subclasses reaches it through Builder.
	 */
	protected AdvertisementDialog(Context context) {
		super(context);
	}

	/**
	 * Each setter applies to the dialog at once and returns the builder, so calls can be chained.
	 */
	public static class Builder {
		private final Context mContext;
		private final AdvertisementDialog mDialog;

		public Builder(Context context) {
			mContext = context;
			// The only dialog this builder ever makes. Repeated create() calls return the same
			// object, and setters called after create() still change it.
			mDialog = new AdvertisementDialog(context);
		}

		public Builder setTitle(int titleId) {
			mDialog.setTitle(titleId);
			return this;
		}

		public Builder setIcon(int iconId) {
			mDialog.setIcon(iconId);
			return this;
		}

		public Builder setMessage(int messageId) {
			// getText keeps any styling in the string resource.
			return setMessage(mContext.getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			mDialog.setMessage(message);
			return this;
		}

		/** A tap reports the row and closes the dialog. */
		public Builder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
			return setList(itemsId, android.R.layout.simple_list_item_1, -1, listener, true);
		}

		/** A tap reports the row and checks it; the dialog stays open. */
		public Builder setSingleChoiceItems(int itemsId, int checkedItem, final DialogInterface.OnClickListener listener) {
			return setList(itemsId, android.R.layout.simple_list_item_single_choice, checkedItem, listener, false);
		}

		private Builder setList(int itemsId, int rowLayout, int checkedItem,
				final DialogInterface.OnClickListener listener, final boolean dismissOnClick) {
			ListView list = new ListView(mContext);
			list.setAdapter(new ArrayAdapter<CharSequence>(mContext, rowLayout,
					mContext.getResources().getTextArray(itemsId)));
			// setItems passes -1, so a plain list gets no choice mode. A negative checkedItem from
			// setSingleChoiceItems also leaves it off, so no row shows as checked.
			if (checkedItem >= 0) {
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list.setItemChecked(checkedItem, true);
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener gets the dialog and the row position, for example 0 for the
					// first string of the array.
					listener.onClick(mDialog, position);
					if (dismissOnClick) mDialog.dismiss();
				}
			});
			// The list becomes the dialog's view and replaces any earlier one; a later setView or
			// another list call replaces it in turn.
			mDialog.setView(list);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			// BUTTON_POSITIVE comes from DialogInterface; AlertDialog closes the dialog after
			// running the listener, which may be null.
			mDialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mDialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public Builder setView(View view) {
			mDialog.setView(view);
			return this;
		}

		public Builder setInverseBackgroundForced(boolean forceInverseBackground) {
			mDialog.setInverseBackgroundForced(forceInverseBackground);
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mDialog.setOnCancelListener(listener);
			return this;
		}

		public AdvertisementDialog create() {
			return mDialog;
		}
	}
}

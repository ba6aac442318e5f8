/*
 * A dialog built in code by its nested Builder: a title, a scrollable message, a "don't remind me
 * again" check box, and cancel and OK buttons aligned to the end. The builder only stores
 * settings, and create builds the views from them. The check box and buttons read the listeners
 * from the builder when clicked, so listener setters called after create still apply, while title
 * and message changes do not.
 */
package com.dramelor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 新版本提示框: 标题, 更新说明, "不再提醒" 勾选框, 确定/取消按钮.
 */
public class UpdateDialog extends Dialog {

	public UpdateDialog(Context context) {
		super(context);
	}

	/**
	 * Collects the title, message and listeners through chained setters; each create call builds a
	 * new dialog.
	 */
	public static class Builder {

		/** "不再提醒" 勾选状态改变 */
		public interface ReminderListener {
			void onChecked(boolean isChecked);
		}

		private Context context;

		/**
		 * String resource id; 0 leaves the title text empty.
		 */
		private int titleRes;

		/**
		 * May be null, which shows an empty message.
		 */
		private String message;

		private ReminderListener reminderListener;

		private DialogInterface.OnClickListener positiveListener;

		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setReminderListener(ReminderListener reminderListener) {
			this.reminderListener = reminderListener;
			return this;
		}

		public Builder setTitle(int titleRes) {
			this.titleRes = titleRes;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		public UpdateDialog create() {
			final UpdateDialog dialog = new UpdateDialog(context);
			// Requested before setContentView, as window features must be set before content is
			// added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 16 dp in pixels, used for the outer padding and, halved, for smaller gaps.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(Color.WHITE);
			root.setPadding(pad, pad, pad, pad / 2);

			TextView title = new TextView(context);
			if (titleRes != 0) {
				title.setText(titleRes);
			}
			title.setTextColor(Color.BLACK);
			title.setTextSize(18);
			root.addView(title);

			ScrollView scroll = new ScrollView(context);
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setTextColor(Color.DKGRAY);
			messageView.setPadding(0, pad / 2, 0, pad / 2);
			scroll.addView(messageView);
			// Height 0 with weight 1 gives the message the space left by the other rows, and it
			// scrolls when the text is longer.
			root.addView(scroll, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			CheckBox reminder = new CheckBox(context);
			reminder.setText("Don't remind me again");
			reminder.setTextColor(Color.DKGRAY);
			// Passes each change of the box to reminderListener; the dialog stores nothing about
			// the choice itself.
			reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (reminderListener != null) {
						reminderListener.onChecked(isChecked);
					}
				}
			});
			root.addView(reminder);

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setGravity(Gravity.END);
			Button negative = new Button(context);
			negative.setText(android.R.string.cancel);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A set listener replaces the default dismiss, so it must dismiss the dialog
					// itself if the dialog should close.
					if (negativeListener != null) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			Button positive = new Button(context);
			positive.setText(android.R.string.ok);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as cancel: with a listener set, the dialog stays open unless the
					// listener dismisses it.
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Cancel is added before OK, so OK is at the end of the row.
			buttons.addView(negative);
			buttons.addView(positive);
			root.addView(buttons);

			// The dialog is returned without being shown; the caller shows it.
			dialog.setContentView(root);
			return dialog;
		}
	}
}

/*
 * Shows a bitmap from the hosting activity in a zoomable image view inside an AlertDialog. The
 * dialog offers either a send button or only a return button, depending on the host. The host must
 * implement SurfaceHost, which supplies the bitmap, decides whether sending is allowed and
 * performs the send.
 */
package com.dramelor.im.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.dramelor.R;
import com.dramelor.im.view.ZoomImageView;

public class ImageSurfaceDialogFragment extends DialogFragment {

	public interface SurfaceHost {

		public boolean canSend();

		public void onSend();

		public Bitmap getBitmap();
	}

	private SurfaceHost host;

	private ZoomImageView imageView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.surface, null); 
		imageView = (ZoomImageView) view.findViewById(R.id.surfaceViewMainIV);
		// The cast throws ClassCastException if the activity does not implement SurfaceHost.
		host = (SurfaceHost) getActivity();
		Bitmap bitMap=host.getBitmap();
		imageView.setImageBitmap(bitMap);
		
		Dialog dialog=null;
		if(host.canSend()){
			// After onSend the bitmap is cleared from the view so the view no longer holds it; a
			// button set on the builder closes the dialog by itself.
			builder.setView(view).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					host.onSend();
					imageView.setImageDrawable(null);
				}
			});
			dialog = builder.create();
		}
		else{
			builder.setView(view).setNegativeButton(R.string.return_string, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					imageView.setImageDrawable(null);
					ImageSurfaceDialogFragment.this.dismiss();
				}
			});
			dialog = builder.create();
		}
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		imageView.setImageDrawable(null);
		super.onDestroy();
	}
}

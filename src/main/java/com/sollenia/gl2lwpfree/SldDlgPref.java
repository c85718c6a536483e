/*
 * Dialog preference that edits an int with a seek bar. The dialog view starts the bar at the
 * stored value, or 100 when none is stored. A reset button moves the bar back to 100. Only a
 * positive close stores the bar's progress.
 */
package com.sollenia.gl2lwpfree;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

public class SldDlgPref extends DialogPreference {

	private Button bt;
	private SeekBar sb;
	
	public SldDlgPref (Context ctxt, AttributeSet attrs) {
		super(ctxt,attrs);
		setDialogLayoutResource(R.layout.slider);
	}

	protected void onDialogClosed (boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// sb is assigned in onCreateDialogView, which builds the dialog before it can be
			// closed.
			persistInt(sb.getProgress());
		}
	}
	protected View onCreateDialogView() {
		View v = super.onCreateDialogView();
		
		sb = v.findViewById(R.id.SeekBar01);
		sb.setProgress(getPersistedInt(100));
		bt = v.findViewById(R.id.BtReset);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sb.setProgress(100);
			}												});	
		return v;
	}
}

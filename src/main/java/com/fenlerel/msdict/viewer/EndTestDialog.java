/*
 * Builds the end-of-test summary dialog from values in the fragment's arguments, which newInstance
 * fills and onCreateDialog reads back.
 */
package com.fenlerel.msdict.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows the total, correct and wrong counts at the end of a flashcard test.
 */
public class EndTestDialog extends DialogFragment
{
	public static EndTestDialog newInstance(String title, int total, int correct, int wrong)
	{
		EndTestDialog dialog = new EndTestDialog();
		// The values go into arguments rather than fields because the framework restores a
		// fragment's arguments when it recreates the dialog, for example after rotation.
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("total", total);
		args.putInt("correct", correct);
		args.putInt("wrong", wrong);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title = args.getString("title");
		// A null title leaves the dialog without a title.
		if (title != null)
		{
			builder.setTitle(title);
		}
		builder.setMessage(getString(R.string.end_test_counts,
				args.getInt("total"), args.getInt("correct"), args.getInt("wrong")));
		// With a null listener, the OK button only dismisses the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
}

/*
 * Shows a Document as its "headword" value, a blank line, then either its text or the
 * licence-required string while restricted. Each setter stores its value and redraws at once, so
 * they may be called in any order.
 */
package com.fenlerel.msdict.viewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenlerel.document.Document;
import com.fenlerel.msdict.viewer.R;

/**
 * Shows an article: its headword, then its text, or only the headword and a licence note while
 * restricted.
 */
public class ArticleView extends TextView
{
	private Document document;
	private boolean restricted = false;

	public ArticleView(Context context)
	{
		super(context);
	}

	public ArticleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDocument(Document document)
	{
		this.document = document;
		show();
	}

	public void setRestricted(boolean restricted)
	{
		this.restricted = restricted;
		show();
	}

	private void show()
	{
		// With no document yet, setRestricted only keeps the flag, and the first setDocument
		// applies it.
		if (document == null)
		{
			return;
		}
		String body = restricted ? getContext().getString(R.string.license_required) : document.getText();
		setText(document.getValue("headword") + "\n\n" + body);
	}
}

/*
 * Turns an XML stream into a tree of Document nodes and answers lookups on that tree: values by
 * name, and direct children filtered by element name.
 */
package com.fenlerel.document;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named node with text, named values and child nodes: the settings parsed from XML (attributes
 * become values), or an article or summary that the engine makes from text.
 */
public class Document
{
	private final String name;
	private String text = "";
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final List<Document> children = new ArrayList<Document>();

	public Document(String name)
	{
		this.name = name;
	}

	public Document(String name, String text)
	{
		this(name);
		this.text = text;
	}

	/**
	 * Keeps a stack of open nodes. Each start tag becomes a node whose attributes are its values;
	 * it is attached to the node on top of the stack, or becomes the root if it is the first, and
	 * is then pushed. Each end tag pops. For <a x="1"><b>hi</b></a> the root a has value x=1 and
	 * one child b with text hi.
	 */
	public static Document parse(InputStream in) throws IOException
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			List<Document> open = new ArrayList<Document>();
			Document root = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					Document node = new Document(parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++)
					{
						node.setValue(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					if (open.isEmpty())
						root = node;
					else
						open.get(open.size() - 1).addChild(node);
					open.add(node);
				}
				else if (event == XmlPullParser.TEXT && !open.isEmpty())
				{
					Document node = open.get(open.size() - 1);
					// Each text piece is trimmed before it is appended, so whitespace-only text
					// adds nothing, and foo <i/> bar gives the parent the text foobar.
					node.text = node.text + parser.getText().trim();
				}
				else if (event == XmlPullParser.END_TAG)
				{
					open.remove(open.size() - 1);
				}
			}
			// Input with no start tag is reported as an IOException, like parser errors below.
			if (root == null)
				throw new IOException("Empty document");
			return root;
		}
		catch (XmlPullParserException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	public String getName()
	{
		return name;
	}

	public String getText()
	{
		return text;
	}

	public String getValue(String name)
	{
		return values.get(name);
	}

	public void setValue(String name, String value)
	{
		values.put(name, value);
	}

	/**
	 * Builds a new list of the direct children with that name, in document order; it is empty when
	 * none match.
	 */
	public List<Document> getChildren(String name)
	{
		List<Document> result = new ArrayList<Document>();
		for (Document child : children)
		{
			if (child.name.equals(name))
				result.add(child);
		}
		return result;
	}

	public void addChild(Document child)
	{
		children.add(child);
	}
}

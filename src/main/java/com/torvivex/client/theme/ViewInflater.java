/*
 * inflate skips to the first start tag and passes it to inflateElement, which works depth-first:
 * it creates the view from the tag by reflection, sets it up from its attributes, attaches it with
 * layout params, then builds the child elements in document order. Sizes go through size and
 * dimension, and every id name passes through the shared mIds table.
 */
package com.torvivex.client.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a view tree from a plain (uncompiled) layout XML of a style plugin. "@+id/name" gets a
 * generated id, kept in getViewIdList by name. Read attributes: id, layout_width, layout_height,
 * layout_weight, orientation, text, textSize, textColor, background (a color) and visibility.
 */
public class ViewInflater {

	private Context mContext;
	/**
	 * Lives as long as the inflater, so a name met again, even in a later layout, reuses its first
	 * generated id.
	 */
	private Hashtable<String, Integer> mIds = new Hashtable<String, Integer>();

	public ViewInflater(Context context) {
		mContext = context;
	}

	/**
	 * Returns the root view, or null when the document has no element.
	 */
	public View inflate(XmlPullParser parser) throws XmlPullParserException, IOException {
		int event = parser.getEventType();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
			event = parser.next();
		}
		// Null when the parser reaches the end before any start tag.
		return event == XmlPullParser.START_TAG ? inflateElement(parser, null) : null;
	}

	public Hashtable<String, Integer> getViewIdList() {
		return mIds;
	}

	/**
	 * Builds the element the parser is on and its children; ends on its END_TAG.
	 */
	private View inflateElement(XmlPullParser parser, ViewGroup parent)
			throws XmlPullParserException, IOException {
		View view = createView(parser.getName());
		applyAttributes(parser, view);
		if (parent != null) {
			parent.addView(view, layoutParams(parser, parent));
		} else {
			// The root has no parent, so layoutParams gives it plain MarginLayoutParams.
			view.setLayoutParams(layoutParams(parser, null));
		}
		int event;
		// Each nested call returns on its own END_TAG, so the first END_TAG seen here closes this
		// element, and text and other events are skipped. A child under a view that is not a group
		// fails the ViewGroup cast.
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				inflateElement(parser, (ViewGroup) view);
			}
		}
		return view;
	}

	private View createView(String tag) throws XmlPullParserException {
		// A dotted tag is a full class name; otherwise "LinearLayout" resolves in android.widget,
		// and "View" fails there and falls through to android.view.
		String[] names = tag.indexOf('.') >= 0 ? new String[] { tag }
				: new String[] { "android.widget." + tag, "android.view." + tag };
		for (String name : names) {
			try {
				Constructor<?> ctor = Class.forName(name).getConstructor(Context.class);
				return (View) ctor.newInstance(mContext);
			} catch (ClassNotFoundException e) {
				// try the next package
			} catch (Exception e) {
				// Any other failure, such as a missing Context constructor or a class that is not
				// a View, ends the parse.
				throw new XmlPullParserException("cannot create " + tag + ": " + e);
			}
		}
		throw new XmlPullParserException("unknown view " + tag);
	}

	private void applyAttributes(XmlPullParser parser, View view) {
		String id = attr(parser, "id");
		if (id != null) {
			// "@+id/title" gives "title"; with no slash indexOf is -1 and the whole value is used.
			String name = id.substring(id.indexOf('/') + 1);
			Integer viewId = mIds.get(name);
			if (viewId == null) {
				viewId = View.generateViewId();
				mIds.put(name, viewId);
			}
			view.setId(viewId);
		}
		String background = attr(parser, "background");
		// Only literal colors are read; a value such as a resource reference is ignored.
		if (background != null && background.startsWith("#")) {
			view.setBackgroundColor(Color.parseColor(background));
		}
		String visibility = attr(parser, "visibility");
		if ("gone".equals(visibility)) {
			view.setVisibility(View.GONE);
		} else if ("invisible".equals(visibility)) {
			view.setVisibility(View.INVISIBLE);
		}
		if (view instanceof LinearLayout) {
			// A missing orientation gives a horizontal layout.
			boolean vertical = "vertical".equals(attr(parser, "orientation"));
			((LinearLayout) view).setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = attr(parser, "text");
			if (text != null) {
				tv.setText(text);
			}
			String size = attr(parser, "textSize");
			if (size != null) {
				// dimension already returns pixels, so the unit here is px.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension(size));
			}
			String color = attr(parser, "textColor");
			if (color != null && color.startsWith("#")) {
				tv.setTextColor(Color.parseColor(color));
			}
		}
	}

	/**
	 * Value of the attribute with this local name; the parser may or may not be namespace aware
	 * ("id" or "android:id").
	 */
	private String attr(XmlPullParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attrName = parser.getAttributeName(i);
			// "android:text" and "text" both match "text", and the first matching attribute wins.
			if (attrName.substring(attrName.indexOf(':') + 1).equals(name)) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	private ViewGroup.LayoutParams layoutParams(XmlPullParser parser, ViewGroup parent) {
		int width = size(attr(parser, "layout_width"));
		int height = size(attr(parser, "layout_height"));
		if (parent instanceof LinearLayout) {
			String weight = attr(parser, "layout_weight");
			return new LinearLayout.LayoutParams(width, height,
					weight == null ? 0 : Float.parseFloat(weight));
		}
		return new ViewGroup.MarginLayoutParams(width, height);
	}

	private int size(String value) {
		if (value == null || "wrap_content".equals(value)) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if ("match_parent".equals(value) || "fill_parent".equals(value)) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		// The cast truncates, so 10.5 px becomes 10.
		return (int) dimension(value);
	}

	/**
	 * "12dp", "14sp" or "20px" (a bare number is px) in px.
	 */
	private float dimension(String value) {
		int unit = TypedValue.COMPLEX_UNIT_PX;
		if (value.endsWith("dp") || value.endsWith("dip")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
		} else if (value.endsWith("sp")) {
			unit = TypedValue.COMPLEX_UNIT_SP;
		}
		// Trailing lowercase letters are stripped: "12dp" gives 12, which at density 2 becomes 24
		// px, while "20" stays in px.
		float number = Float.parseFloat(value.replaceAll("[a-z]+$", ""));
		return TypedValue.applyDimension(unit, number, mContext.getResources().getDisplayMetrics());
	}
}

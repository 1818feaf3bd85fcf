/*
 * Reads theme XML files with an XmlPullParser. The color parser fills a map from each color
 * element's first attribute to its parsed ARGB value. The state-list parser collects the non-empty
 * attributes of each item element into one string map per item. The file-path overload of the
 * color parser opens the file, sets UTF-8 input and hands the parser to the parser-based overload.
 * Both file readers close their stream in a finally block. Exceptions are printed and not
 * rethrown.
 */
package com.torvivex.client.theme;

import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserHelper
{
	/**
	 * Tag names are matched case-sensitively with equals.
	 */
	static String COLOR_TAG = "color";

	static String ITEM_TAG = "item";

	public static boolean parserColorFile(XmlPullParser parser, HashMap<String, Integer> colorValueMap)
	{
		if (parser != null && colorValueMap != null)
		{
			try
			{
				int eventType = parser.getEventType(); // 产生第一个事件
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					// getName gives null for text and document events, so the equals test below
					// skips them.
					String node = parser.getName();
					if (eventType == XmlPullParser.START_TAG && COLOR_TAG.equals(node))
					{
						// The first attribute is taken whatever its name. For example, <color
						// name="title">#FF0000</color> stores key title with value 0xFFFF0000.
						String name = parser.getAttributeValue(0);
						// nextText leaves the parser on the END_TAG, so the following next()
						// continues after this element.
						String val = parser.nextText();

						if (val != null && val.length() > 0)
						{
							System.out.println("#######name:" + name + " val:" + val);
							// Color.parseColor throws IllegalArgumentException for an unrecognised
							// value. That exception is not caught here and reaches the file
							// overload's catch of Exception. A repeated name overwrites the
							// earlier entry.
							colorValueMap.put(name, Color.parseColor(val));
						}
					}
					eventType = parser.next(); // 产生下一个事件
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean parserColorFile(String filePath, HashMap<String, Integer> colorValueMap)
	{
		boolean rst = false;
		// A null path or a missing file returns false without touching the map.
		if (filePath != null)
		{
			File file = new File(filePath);
			if (file.exists())
			{
				InputStream inputStream = null;
				try
				{
					inputStream = new FileInputStream(file);

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser parser = factory.newPullParser();
					parser.setInput(inputStream, "utf-8");

					// If parsing fails partway, the map keeps the colors read before the failure.
					rst = parserColorFile(parser, colorValueMap);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (inputStream != null)
					{
						try
						{
							inputStream.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return rst;
	}

	public static ArrayList<HashMap<String, String>> parserStateListDrawableFile(String filePath)
	{
		ArrayList<HashMap<String, String>> stateResIdList = null;

		// Unlike the color reader, this does not check for null. A null path makes the File
		// constructor throw NullPointerException.
		File file = new File(filePath);
		if (file.exists())
		{
			// A missing file returns null. An existing file with no item elements returns an empty
			// list.
			stateResIdList = new ArrayList<HashMap<String, String>>();

			InputStream inputStream = null;
			try
			{
				inputStream = new FileInputStream(file);

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(inputStream, "utf-8");

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					String node = parser.getName();
					if (eventType == XmlPullParser.START_TAG && ITEM_TAG.equals(node))
					{
						// Keys are whatever getAttributeName returns. An item with a state
						// attribute and a drawable attribute gives a two-entry map, and attributes
						// with empty values are dropped.
						int attrCount = parser.getAttributeCount();
						HashMap<String, String> map = new HashMap<String, String>();
						for (int i = 0; i < attrCount; i++)
						{
							String name = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							if (val != null && val.length() > 0)
							{
								map.put(name, val);
								System.out.println("#######name:" + name + " val:" + val);
							}
						}

						// Each item adds a map, even an empty one, so the list holds one entry per
						// item in document order.
						stateResIdList.add(map);
					}
					eventType = parser.next();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure discards the partial list, so callers get null rather than the items
				// read so far.
				stateResIdList = null;
			}
			finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return stateResIdList;
	}

}

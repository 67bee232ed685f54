package com.zennenor.android.rasmobile.data;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX {@link DefaultHandler} base that builds one item per record element
 * and hands each finished item to a listener. Any other element is treated
 * as a field of the current item. Also provides helpers that write simple
 * XML tags.
 */
public abstract class XmlElementHandler<E> extends DefaultHandler {
	/**
	 * Callback invoked by {@link #endElement} when a complete
	 * record element has been parsed.
	 */
	public static interface ElementCallback<E> { void accept(E element); }

	private ElementCallback<E> listener = null;
	private E currentElement = null;
	private String currentTag = null;
	// SAX may hand one element's text over in several characters() calls.
	private StringBuilder currentText = new StringBuilder();

	/** Subclass hook: the element name this parser treats as a record boundary. */
	protected abstract String getElementName();
	/** Subclass hook: allocate a fresh element instance when the record tag is seen. */
	protected abstract E createItem();
	/** Subclass hook: invoked for each non-record start tag with the element and its tag. */
	protected abstract void onChildStart(E element, String tag);
	/** Subclass hook: receives {@code text} found inside {@code tag} of {@code element}. */
	protected abstract void applyText(E element, String tag, String text);
	/** Subclass hook: invoked for each non-record end tag with the element and its tag. */
	protected abstract void applyElement(E element, String tag);

	/** Builds an opening-tag line of the form {@code <TAG>\n}. */
	private static String openTag(final String tag) {
		return "<" + tag + ">\n";
	}

	/**
	 * Builds an inline element-with-text form: {@code <TAG>text</TAG>}. The text is escaped (the
	 * parser gives it back as it was), so a value with {@code &} or {@code <} keeps the file readable.
	 */
	private static String wrapElement(final String tag, final String value) {
		return "<" + tag + ">" + TextUtils.htmlEncode(String.valueOf(value)) + "</" + tag + ">";
	}

	/** Appends an opening-tag line plus newline (see {@link #openTag}). */
	public static void appendOpenTag(StringBuffer sb, final String tag) {
		sb.append(XmlElementHandler.openTag(tag));
	}

	/** Appends {@code <tag>value</tag>} where value is {@link Integer#toString}. */
	public static void appendIntElement(StringBuffer sb, final String tag,
		final int value)
	{
		sb.append(XmlElementHandler.wrapElement(tag, Integer.toString(value)));
	}

	/** Appends {@code <tag>value</tag>} where value is {@link Long#toString}. */
	public static void appendLongElement(StringBuffer sb, final String tag,
		final long value)
	{
		sb.append(XmlElementHandler.wrapElement(tag, Long.toString(value)));
	}

	/** Appends {@code <tag>value</tag>} where value is a raw string. */
	public static void appendElement(StringBuffer sb, final String tag,
		final String value)
	{
		sb.append(XmlElementHandler.wrapElement(tag, value));
	}

	/**
	 * Appends {@code <tag>1</tag>} / {@code <tag>0</tag>} bool-encoded
	 * element.
	 */
	public static void appendBoolElement(StringBuffer sb, final String tag,
		final boolean value)
	{
		sb.append(XmlElementHandler.wrapElement(
			tag,
			value ? Integer.toString(1) : Integer.toString(0))
		);
	}

	/** Builds a closing-tag line of the form {@code </TAG>\n}. */
	private static String closeTag(final String tag) {
		return "</" + tag + ">\n";
	}

	/** Appends a closing-tag line plus newline (see {@link #closeTag}). */
	public static void appendCloseTag(StringBuffer sb, final String tag) {
		sb.append(XmlElementHandler.closeTag(tag));
	}

	/** Installs {@code listener} to be notified on record-element close. */
	public void setListener(ElementCallback<E> listener) {
		this.listener = listener;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		currentText.setLength(0);

		// A record tag starts a new item; any other tag becomes the current field
		if (localName.equalsIgnoreCase(getElementName())) {
			currentElement = createItem();
		} else {
			currentTag = localName;
			onChildStart(currentElement, currentTag);
		}
	}

	@Override
	public void characters(final char one_char_array[], final int start,
		final int len) throws SAXException
	{
		super.characters(one_char_array, start, len);

		currentText.append(one_char_array, start, len);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
		throws SAXException
	{
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase(getElementName())) {
			if (listener != null) listener.accept(currentElement);
			currentElement = null;
		} else {
			currentTag = localName;
			// The whole text of the element, once it has ended.
			applyText(currentElement, currentTag, currentText.toString());
			applyElement(currentElement, currentTag);
			currentTag = null;
		}
		currentText.setLength(0);
	}
}

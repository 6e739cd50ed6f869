package shopserver;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Part of the replacement of the shop's server, which can't be had: writes its compact XML
 * replies, with no whitespace between tags, escaping attribute values and text.
 * <p>
 * {@code Xml.home("success", "", "").open("session").attr("sessionid", id)} gives
 * {@code <home result="success" title="" des=""><session sessionid=".."/></home>}.
 */
public class Xml {

	private final StringBuilder out = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<>();
	/** True while the innermost start tag still takes attributes. */
	private boolean inTag;

	/** A reply whose root {@code <home result title des>} is open. */
	public static Xml home(String result, String title, String des) {
		return new Xml().open("home").attr("result", result).attr("title", title).attr("des", des);
	}

	/** Opens an element inside the current one. */
	public Xml open(String name) {
		endTag();
		out.append('<').append(name);
		open.push(name);
		inTag = true;
		return this;
	}

	/** Adds an attribute to the element just opened; a null value adds nothing. */
	public Xml attr(String name, Object value) {
		if (!inTag) {
			throw new IllegalStateException("attribute " + name + " after the content of <" + open.peek() + ">");
		}
		if (value != null) {
			out.append(' ').append(name).append("=\"").append(escape(String.valueOf(value), true)).append('"');
		}
		return this;
	}

	/** Adds text to the current element. */
	public Xml text(String text) {
		endTag();
		out.append(escape(text, false));
		return this;
	}

	/** Closes the current element. */
	public Xml close() {
		String name = open.pop();
		if (inTag) {
			out.append("/>");
			inTag = false;
		} else {
			out.append("</").append(name).append('>');
		}
		return this;
	}

	/** Closes what is still open and gives the document. */
	@Override
	public String toString() {
		while (!open.isEmpty()) {
			close();
		}
		return out.toString();
	}

	private void endTag() {
		if (inTag) {
			out.append('>');
			inTag = false;
		}
	}

	private static String escape(String s, boolean attribute) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append(attribute ? "&quot;" : "\""); break;
			case '\n': b.append(attribute ? "&#10;" : "\n"); break;
			case '\r': b.append(attribute ? "&#13;" : "\r"); break;
			case '\t': b.append(attribute ? "&#9;" : "\t"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}

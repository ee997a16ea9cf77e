/*
 * Writes XML through a StAX stream writer, handling namespace bookkeeping itself, with shortcuts
 * for text, CDATA, empty and date-valued elements. Callers open elements with writeStart and close
 * them with writeEnd in matching order, while the write and writeCData forms emit a whole element
 * in one call. The namespaces list holds the Namespace objects in scope. The stack records, for
 * each open element, how many entries it added, so writeEnd can drop exactly those. Attribute and
 * Namespace values are built with the static a and n factories, and a Namespace passed among
 * attributes becomes an xmlns declaration.
 */
package fi.valnotia.utils.xml;

import java.io.Writer;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The namespaces list and the stack only stay consistent while every writeStart is paired with
 * exactly one writeEnd.
 */
public class XmlWriter implements AutoCloseable {

	/**
	 * The millisecond forms always print three fraction digits, and the seconds forms drop the
	 * fraction without rounding, so 10:15:30.999 becomes 10:15:30. The offset pattern xxx prints
	 * in +02:00 form and prints +00:00 for a zero offset, never Z.
	 */
	private final static DateTimeFormatter ISO_TIMESTAMP_SECONDS_LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private final static DateTimeFormatter ISO_TIMESTAMP_SECONDS_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
	private final static DateTimeFormatter ISO_TIMESTAMP_MILLISECONDS_LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
	private final static DateTimeFormatter ISO_TIMESTAMP_MILLISECONDS_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");

	private final Writer wrappedWriter;
	private final XMLStreamWriter writer;
	/**
	 * List.contains compares by identity here because neither Attribute nor Namespace overrides
	 * equals, so only the same instance counts as already declared.
	 */
	private final List<Namespace> namespaces = new ArrayList<>();
	/**
	 * Holds one count per open element: the number of entries that element appended to namespaces.
	 */
	private final Deque<Integer> stack = new ArrayDeque<>();
	/**
	 * When false, write skips any element that has null text and no attributes.
	 */
	private boolean writeEmptyElements = true;

	public XmlWriter(final Writer writer) throws XMLStreamException {
		final XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();
		// With repairing off, the stream writer adds no xmlns declarations of its own, so this
		// class writes them and tracks them in namespaces.
		xmlOutputFactory.setProperty("javax.xml.stream.isRepairingNamespaces", Boolean.FALSE);
		this.wrappedWriter = writer;
		this.writer = xmlOutputFactory.createXMLStreamWriter(writer);
	}

	public void writeStartDocument() throws XMLStreamException {
		writeStartDocument(null);
	}

	public void writeStartDocument(final Charset encoding) throws XMLStreamException {
		// The charset's displayName is written as the encoding, and the version is always 1.0.
		this.writer.writeStartDocument(encoding == null ? null : encoding.displayName(), "1.0");
	}

	public void writeStart(final Namespace namespace, final String tagName, final Attribute ... attributes) throws XMLStreamException {
		// This is the size before this element, so the pushed difference counts only the entries
		// added here.
		final int namespaceCount = this.namespaces.size();
		// Set namespace prefix for the element - must be set before .writeStartElement() is called

		final boolean mustWriteNamespace = namespace != null && !this.namespaces.contains(namespace);
		// setPrefix must bind the prefix before writeStartElement so the URL below resolves to it.
		// A new prefixed namespace is added here and again by writeNamespace, giving two entries,
		// and both are counted in the push.
		if (mustWriteNamespace && namespace.key != null) {
			this.writer.setPrefix(namespace.key, namespace.value);
			this.namespaces.add(namespace);
		}
		// A default namespace (null key) has no prefix, so the element is written unqualified and
		// takes its namespace from the xmlns declaration.
		if (namespace != null && namespace.key != null) {
			this.writer.writeStartElement(namespace.value, tagName);
		}
		else {
			this.writer.writeStartElement(tagName);
		}

		if (mustWriteNamespace) {
			writeNamespace(namespace);
		}

		// Namespaces among the attributes are recognised by exact class and written as
		// declarations, each adding one entry. For example, writeStart(n("p","u1"), "e",
		// n("q","u2"), a("id",1)) adds two entries for p and one for q, then pushes 3.
		for (final Attribute attribute : attributes) {
			if (attribute.getClass() == Namespace.class) {
				writeNamespace((Namespace) attribute);
			}
			else {
				writeAttribute(attribute);
			}
		}
		this.stack.push(this.namespaces.size() - namespaceCount);
	}

	private void writeNamespace(final Namespace namespace) throws XMLStreamException {
		if (namespace.key == null) {
			this.writer.writeDefaultNamespace(namespace.value);
		}
		else {
			this.writer.writeNamespace(namespace.key, namespace.value);
		}
		this.namespaces.add(namespace);
	}

	public void writeStart(final String tagName, final Attribute ... attributes) throws XMLStreamException {
		writeStart(null, tagName, attributes);
	}

	public void writeEnd() throws XMLStreamException {
		// Pops the count pushed by the matching writeStart and trims that many entries from the
		// end of namespaces. A writeEnd with an empty stack makes pop throw
		// NoSuchElementException.
		this.writer.writeEndElement();
		for (int i = this.stack.pop(); i > 0; i--) {
			this.namespaces.remove(this.namespaces.size() - 1);
		}
	}

	public void write(final Namespace namespace, final String tagName, final Object text, final Attribute ... attributes) throws XMLStreamException {
		// Skips only when there is nothing at all to write. An element whose attributes all have
		// null values is still written as an empty tag, because each attribute is dropped later,
		// inside writeAttribute.
		if (text == null && attributes.length == 0 && !this.writeEmptyElements) return;

		// An Attribute passed as text becomes an attribute of an empty element rather than
		// content.
		final boolean attributeAsValue = text instanceof Attribute;

		if (text != null && attributeAsValue == false) {
			writeStart(namespace, tagName, attributes);
			this.writer.writeCharacters(text.toString());
			writeEnd();
		}
		else {
			// Empty elements have no writeEnd, so nothing is pushed to stack, and a namespace
			// declared here is dropped from namespaces again at once.
			final boolean mustWriteNamespace = namespace != null && !this.namespaces.contains(namespace);
			// Only the prefix is bound here, with no entry added, because no writeEnd will run for
			// this element to pop it.
			if (mustWriteNamespace && namespace.key != null) {
				this.writer.setPrefix(namespace.key, namespace.value);
			}

			if (namespace != null && namespace.key != null) {
				this.writer.writeEmptyElement(namespace.value, tagName);
			}
			else {
				this.writer.writeEmptyElement(tagName);
			}

			if (mustWriteNamespace) {
				writeNamespace(namespace);
				this.namespaces.remove(this.namespaces.size() - 1);
			}

			if (attributeAsValue) {
				writeAttribute((Attribute) text);
			}

			// writeAttribute skips any Namespace among these attributes, so unlike writeStart, an
			// empty element gets no extra xmlns declarations from them.
			for (final Attribute attribute : attributes) {
				writeAttribute(attribute);
			}
		}
	}

	public void writeAttribute(final Attribute attribute) throws XMLStreamException {
		if (attribute.getClass() == Namespace.class) return; // Do not write namespaces in this method
		// A null value, kept null by the Attribute constructor, leaves the attribute out entirely.
		if (attribute.value == null) return;

		// The prefix for a qualified attribute is looked up from the namespace URL among the
		// stream writer's bindings made through setPrefix.
		if (attribute.namespace != null) {
			this.writer.writeAttribute(attribute.namespace.value, attribute.key, attribute.value);
		}
		else {
			this.writer.writeAttribute(attribute.key, attribute.value);
		}
	}

	public void writeText(final String text) throws XMLStreamException {
		this.writer.writeCharacters(text);
	}

	public void writeComment(final String comment) throws XMLStreamException {
		this.writer.writeComment(comment);
	}

	public void write(final Namespace namespace, final String tagName, final LocalDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		// A null date gives null text, so the element is written empty or skipped according to
		// writeEmptyElements.
		write(namespace, tagName, dateTime == null ? null : ISO_TIMESTAMP_MILLISECONDS_LOCAL.format(dateTime), attributes);
	}

	public void writeTruncToSeconds(final Namespace namespace, final String tagName, final LocalDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		write(namespace, tagName, dateTime == null ? null : ISO_TIMESTAMP_SECONDS_LOCAL.format(dateTime), attributes);
	}

	public void write(final Namespace namespace, final String tagName, final LocalDateTime dateTime, final DateTimeFormatter formatter, final Attribute ... attributes) throws XMLStreamException {
		// formatter is only used, and so must only be non-null, when dateTime is set.
		write(namespace, tagName, dateTime == null ? null : formatter.format(dateTime), attributes);
	}

	public void write(final Namespace namespace, final String tagName, final OffsetDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		write(namespace, tagName, dateTime == null ? null : ISO_TIMESTAMP_MILLISECONDS_OFFSET.format(dateTime), attributes);
	}

	public void writeTruncToSeconds(final Namespace namespace, final String tagName, final OffsetDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		write(namespace, tagName, dateTime == null ? null : ISO_TIMESTAMP_SECONDS_OFFSET.format(dateTime), attributes);
	}

	public void write(final Namespace namespace, final String tagName, final OffsetDateTime dateTime, final DateTimeFormatter formatter, final Attribute ... attributes) throws XMLStreamException {
		write(namespace, tagName, dateTime == null ? null : formatter.format(dateTime), attributes);
	}

	public void write(final Namespace namespace, final String tagName, final ZonedDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		// Only the offset of a ZonedDateTime is printed; its region ID does not appear in the
		// output.
		write(namespace, tagName, dateTime == null ? null : ISO_TIMESTAMP_MILLISECONDS_OFFSET.format(dateTime), attributes);
	}

	public void writeTruncToSeconds(final Namespace namespace, final String tagName, final ZonedDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		write(namespace, tagName, dateTime == null ? null : ISO_TIMESTAMP_SECONDS_OFFSET.format(dateTime), attributes);
	}

	public void write(final Namespace namespace, final String tagName, final ZonedDateTime dateTime, final DateTimeFormatter formatter, final Attribute ... attributes) throws XMLStreamException {
		write(namespace, tagName, dateTime == null ? null : formatter.format(dateTime), attributes);
	}

	public void write(final Namespace namespace, final String tagName, final LocalDate date, final Attribute ... attributes) throws XMLStreamException {
		// A date is printed through formatDate in yyyy-MM-dd form.
		write(namespace, tagName, date == null ? null : formatDate(date), attributes);
	}

	public void write(final String tagName, final Object text, final Attribute ... attributes) throws XMLStreamException {
		write(null, tagName, text, attributes);
	}

	public void write(final String tagName, final LocalDateTime day, final Attribute ... attributes) throws XMLStreamException {
		write(null, tagName, day, attributes);
	}

	public void writeTruncToSeconds(final String tagName, final LocalDateTime day, final Attribute ... attributes) throws XMLStreamException {
		writeTruncToSeconds(null, tagName, day, attributes);
	}

	public void write(final String tagName, final LocalDateTime day, final DateTimeFormatter formatter, final Attribute ... attributes) throws XMLStreamException {
		write(null, tagName, day, formatter, attributes);
	}

	public void write(final String tagName, final OffsetDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		write(null, tagName, dateTime, attributes);
	}

	public void writeTruncToSeconds(final String tagName, final OffsetDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		writeTruncToSeconds(null, tagName, dateTime, attributes);
	}

	public void write(final String tagName, final OffsetDateTime dateTime, final DateTimeFormatter formatter, final Attribute ... attributes) throws XMLStreamException {
		write(null, tagName, dateTime, formatter, attributes);
	}

	public void write(final String tagName, final ZonedDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		write(null, tagName, dateTime, attributes);
	}

	public void writeTruncToSeconds(final String tagName, final ZonedDateTime dateTime, final Attribute ... attributes) throws XMLStreamException {
		writeTruncToSeconds(null, tagName, dateTime, attributes);
	}

	public void write(final String tagName, final ZonedDateTime dateTime, final DateTimeFormatter formatter, final Attribute ... attributes) throws XMLStreamException {
		write(null, tagName, dateTime, formatter, attributes);
	}

	public void write(final String tagName, final LocalDate day, final Attribute ... attributes) throws XMLStreamException {
		write(null, tagName, day, attributes);
	}

	public void write(final Namespace namespace, final String tagName, final Attribute ... attributes) throws XMLStreamException {
		// The cast selects the Object overload; a bare null would also match every date overload.
		write(namespace, tagName, (Object) null, attributes);
	}

	public void write(final String tagName, final Attribute ... attributes) throws XMLStreamException {
		write(null, tagName, (Object) null, attributes);
	}

	public void writeCData(final Namespace namespace, final String tagName, final String cdata, final Attribute ... attributes) throws XMLStreamException {
		// CDATA always goes through writeStart and writeEnd, so the element always gets an end tag
		// and is never skipped by writeEmptyElements.
		writeStart(namespace, tagName, attributes);
		this.writer.writeCData(cdata);
		writeEnd();
	}

	public void writeCData(final String tagName, final String cdata, final Attribute ... attributes) throws XMLStreamException {
		writeCData(null, tagName, cdata, attributes);
	}

	public XmlWriter setWriteEmptyElements(final boolean write) {
		this.writeEmptyElements = write;
		// Returning this allows the setting to be chained after construction.
		return this;
	}

	@Override
	public String toString() {
		// For a StringWriter this is the text received so far; call flush first so that any output
		// the stream writer holds reaches it.
		return this.wrappedWriter.toString();
	}

	public void flush() throws XMLStreamException {
		this.writer.flush();
	}

	@Override
	public void close() throws XMLStreamException {
		// Only the stream writer is closed; the StAX contract leaves the wrapped Writer open, so
		// its owner must close it.
		this.writer.close();
	}

	public static String formatDate(final LocalDate date) {
		// ISO_LOCAL_DATE prints the year, month and day separated by hyphens, each padded with
		// zeros to fixed width.
		return date.format(DateTimeFormatter.ISO_LOCAL_DATE);
	}

	// Everything below are helper classes for specifying attribute name and value pairs

	/**
	 * Element attribute.
	 */
	public static class Attribute {
		/**
		 * This field is null unless the attribute is qualified, in which case writeAttribute uses
		 * its value as the URL.
		 */
		public final Namespace namespace;
		public final String key;
		public final String value;

		private Attribute(final Namespace namespace, final String key, final Object value) {
			this.namespace = namespace;
			this.key = key;
			// The value is turned into text once, at construction, so 5 becomes "5", and null
			// stays null.
			this.value = value == null ? null : value.toString();
		}
	}

	/**
	 * XML namespace.
	 */
	public static class Namespace extends Attribute {

		private Namespace(final String prefix, final String url) {
			// The key holds the prefix (null for a default namespace) and the value holds the URL.
			super(null, prefix, url); // Namespaces cannot contain other namespaces
		}
	}

	public static Attribute a(final Namespace namespace, final String key, final Object value) {
		// The constructors are private, so these factories are the only way to build attributes
		// and namespaces.
		return new Attribute(namespace, key, value);
	}

	public static Attribute a(final String key, final Object value) {
		return a(null, key, value);
	}

	public static Namespace n(final String prefix, final String url) {
		// With a prefix this declares xmlns:prefix; the one-argument form below passes a null
		// prefix, which gives a default xmlns declaration.
		return new Namespace(prefix, url);
	}

	public static Namespace n(final String url) {
		return n(null, url);
	}
}

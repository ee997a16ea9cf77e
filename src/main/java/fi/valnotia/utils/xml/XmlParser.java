/*
 * Reads an XML document forward-only through one StAX stream reader, letting callers walk elements
 * by name and pull typed text and attribute values. The private next() skips text, comments and
 * other events to the next start or end tag and holds it as a pending tag (onNextElement). This
 * lets nextIs and the accept family inspect a tag without consuming it, while accept clears the
 * flag to consume it. depth counts open elements as tags are reached and drives both
 * exitCurrentTag's skipping and the indentation of trace logs. The usual call order is to accept
 * or expect a start tag, read its attributes, read its text or children, and then call expectEnd.
 */
package fi.valnotia.utils.xml;

import java.io.Reader;
import java.io.StringReader;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({ "unused", "WeakerAccess", "SameParameterValue" })
public class XmlParser {

  // Trace output goes here; trace() returns at once unless trace level is enabled.
  private static final Logger LOG = LoggerFactory.getLogger(XmlParser.class);

  // Namespace that the single-argument attribute getters pass down.
  private static final String XMLNS_DEFAULT = "";

  // Shared cursor: every method moves or reads this one reader, so attribute getters see whichever
  // tag the reader last stopped on.
  private final XMLStreamReader reader;

  // True when the reader sits on a start or end tag that has been reached but not yet consumed;
  // peeking methods call next() only when this is false, so repeated peeks never skip a tag.
  private boolean onNextElement = false;

  // Open-element count, updated when a tag is reached rather than consumed: a pending start tag is
  // already counted and a pending end tag already subtracted.
  private int depth = 0;

  public XmlParser(
    String xmlData
  ) throws XMLStreamException {
    this(new StringReader(xmlData));
  }

  public XmlParser(
    Reader reader
  ) throws XMLStreamException {
    XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    // DTD processing is switched off for this reader, so DOCTYPE declarations are not processed.
    inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    this.reader = inputFactory.createXMLStreamReader(reader);
  }

  // Discards non-tag events and stops at the first start or end tag, adjusting depth for it and
  // marking it pending. Callers check onNextElement first, because calling this with a tag already
  // pending would skip that tag.
  private void next(

  ) throws XMLStreamException {
    int type;
    while (true) {
      type = reader.next();
      if (type == XMLStreamConstants.START_ELEMENT || type == XMLStreamConstants.END_ELEMENT) {
        break;
      }
    }

    depth += reader.isEndElement() ? -1 : 1;
    onNextElement = true;
  }

  // Undoes the adjustment next() made for a pending tag so that only consumed tags count; e.g.
  // with depth 2 and a pending start tag, 1 is returned.
  public int getDepth(

  ) {
    int result = depth;
    if (onNextElement) result += reader.isEndElement() ? 1 : -1;
    return result;
  }

  // Peeks at the pending tag and compares only its local name, ignoring namespace and whether it
  // is a start or end tag; with no names given it returns false. Nothing is consumed.
  public boolean nextIs(
    String... tags
  ) throws XMLStreamException {
    if (!onNextElement) next();
    String nextTag = reader.getLocalName();
    for (String t : tags) {
      if (nextTag.equals(t)) return true;
    }
    return false;
  }

  public boolean accept(
    String tag
  ) throws XMLStreamException {
    return accept(false, tag);
  }


  // Accepts the start tag and requires the next tag to be an end tag; text in between is skipped
  // by next(), but a child element throws IllegalStateException after the start tag was already
  // consumed.
  public boolean acceptEmpty(
    String tag
  ) throws XMLStreamException {
    if (accept(tag)) {
      expectEnd();
      return true;
    }
    return false;
  }

  // Returns null without consuming anything when the pending tag differs. An element with no
  // content or only whitespace yields the empty string, not null, and a child element inside makes
  // expectEnd throw.
  public String acceptString(
    String tag
  ) throws XMLStreamException {
    if (accept(tag)) {
      String value = getStringValue();
      expectEnd();
      return value;
    }
    return null;
  }


  // The typed acceptors share this flow, but empty content makes the parse helper return null, so
  // null means either an absent tag or an empty element.
  public Boolean acceptBoolean(
    String tag
  ) throws XMLStreamException {
    if (accept(tag)) {
      Boolean value = getBooleanValue();
      expectEnd();
      return value;
    }
    return null;
  }

  public Integer acceptInt(
    String tag
  ) throws XMLStreamException {
    if (accept(tag)) {
      Integer value = getIntValue();
      expectEnd();
      return value;
    }
    return null;
  }

  public Double acceptDouble(
    String tag
  ) throws XMLStreamException {
    if (accept(tag)) {
      Double value = getDoubleValue();
      expectEnd();
      return value;
    }
    return null;
  }

  public LocalDate acceptLocalDate(
    String tag
  ) throws XMLStreamException {
    if (accept(tag)) {
      LocalDate value = getLocalDateValue();
      expectEnd();
      return value;
    }
    return null;
  }

  public LocalDateTime acceptLocalDateTime(
    String tag
  ) throws XMLStreamException {
    if (accept(tag)) {
      LocalDateTime value = getLocalDateTimeValue();
      expectEnd();
      return value;
    }
    return null;
  }

  public OffsetDateTime acceptOffsetDateTime(
    String tag
  ) throws XMLStreamException {
    if (accept(tag)) {
      OffsetDateTime value = getOffsetDateTimeValue();
      expectEnd();
      return value;
    }
    return null;
  }

  public ZonedDateTime acceptZonedDateTime(
    String tag
  ) throws XMLStreamException {
    if (accept(tag)) {
      ZonedDateTime value = getZonedDateTimeValue();
      expectEnd();
      return value;
    }
    return null;
  }

  // When the tag is absent, the rejected accept left the found tag pending, so the message names
  // it.
  public String expectString(
    String tag
  ) throws XMLStreamException {
    String value = acceptString(tag);
    if (value == null) throw new IllegalStateException(String.format(
      "Expected <%s>String</%s> but found <%s%s>",
      tag, tag,
      reader.isEndElement() ? "/" : "", reader.getLocalName()
    ));
    return value;
  }

  // An empty element also gives null here; its start and end tags are then already consumed, so
  // the message names that end tag.
  public boolean expectBoolean(
    String tag
  ) throws XMLStreamException {
    Boolean value = acceptBoolean(tag);
    if (value == null) throw new IllegalStateException(String.format(
      "Expected <%s>boolean</%s> but found <%s%s>",
      tag, tag,
      reader.isEndElement() ? "/" : "", reader.getLocalName()
    ));
    return value;
  }

  public int expectInt(
    String tag
  ) throws XMLStreamException {
    Integer value = acceptInt(tag);
    if (value == null) throw new IllegalStateException(String.format(
      "Expected <%s>int</%s> but found <%s%s>",
      tag, tag,
      reader.isEndElement() ? "/" : "", reader.getLocalName()
    ));
    return value;
  }

  public LocalDate expectLocalDate(
    String tag
  ) throws XMLStreamException {
    LocalDate value = acceptLocalDate(tag);
    if (value == null) throw new IllegalStateException(String.format(
      "Expected <%s>yyyy-MM-dd</%s> but found <%s%s>",
      tag, tag,
      reader.isEndElement() ? "/" : "", reader.getLocalName()
    ));
    return value;
  }

  public LocalDateTime expectLocalDateTime(
    String tag
  ) throws XMLStreamException {
    LocalDateTime value = acceptLocalDateTime(tag);
    if (value == null) throw new IllegalStateException(String.format(
      "Expected <%s>yyyy-MM-dd'T'hh:mm:ss</%s> but found <%s%s>",
      tag, tag,
      reader.isEndElement() ? "/" : "", reader.getLocalName()
    ));
    return value;
  }

  public OffsetDateTime expectOffsetDateTime(
    String tag
  ) throws XMLStreamException {
    OffsetDateTime value = acceptOffsetDateTime(tag);
    if (value == null) throw new IllegalStateException(String.format(
      "Expected <%s>yyyy-MM-dd'T'hh:mm:ssZ</%s> but found <%s%s>",
      tag, tag,
      reader.isEndElement() ? "/" : "", reader.getLocalName()
    ));
    return value;
  }

  public ZonedDateTime expectZonedDateTime(
    String tag
  ) throws XMLStreamException {
    ZonedDateTime value = acceptZonedDateTime(tag);
    if (value == null) throw new IllegalStateException(String.format(
      "Expected <%s>yyyy-MM-dd'T'hh:mm:ss[V]</%s> but found <%s%s>",
      tag, tag,
      reader.isEndElement() ? "/" : "", reader.getLocalName()
    ));
    return value;
  }


  // Consumes the pending tag only if it is a start tag and returns its local name; a pending end
  // tag stays in place and null is returned.
  public String acceptAnyStart(

  ) throws XMLStreamException {
    if (!onNextElement) next();
    if (!reader.isEndElement()) {
      onNextElement = false;
      String tag = reader.getLocalName();
      trace(depth, "Accepted|<{}>", tag);
      return tag;
    } else {
      return null;
    }
  }

  // Consumes the pending tag when its kind matches endTag and, if tag is non-null, its local name
  // equals tag; a null tag accepts any name. On a mismatch nothing is consumed, so callers can try
  // alternatives in turn. End tags are traced one level deeper because depth was already
  // decremented when they were reached, which lines them up with their start tags.
  @SuppressWarnings("JavaDoc")
  public boolean accept(
    boolean endTag,
    String tag
  ) throws XMLStreamException {
    if (!onNextElement) next();
    // && binds tighter than ||, so the start/end kind check applies even when tag is null.
    if (tag != null && !nextIs(tag) || reader.isEndElement() != endTag) {
      boolean wasEnd = reader.isEndElement();
      String found = reader.getLocalName();
      trace(
        depth + (wasEnd ? 1 : 0), "Rejected|<{}{}>, would have accepted <{}{}>",
        wasEnd ? "/" : "", found,
        endTag ? "/" : "", tag
      );
      return false;
    } else {
      onNextElement = false;
      trace(
        depth + (endTag ? 1 : 0), "Accepted|<{}{}>",
        endTag ? "/" : "", tag
      );
      return true;
    }
  }

  public void expect(
    String tag
  ) throws XMLStreamException {
    expect(false, tag);
  }

  // Consumes whichever end tag is pending without checking its name; a pending start tag stays
  // pending and IllegalStateException is thrown.
  public void expectEnd(

  ) throws XMLStreamException {
    if (!onNextElement) next();
    if (reader.isEndElement()) {
      onNextElement = false;
      trace(depth + 1, "Accepted|</{}>", reader.getLocalName());
    } else {
      throw new IllegalStateException(String.format(
        "Expected complete tag but found <%s> instead",
        reader.getLocalName()
      ));
    }
  }

  // Like accept(endTag, tag), but a mismatch throws IllegalStateException and leaves the found tag
  // pending.
  public void expect(
    boolean endTag,
    String tag
  ) throws XMLStreamException {
    if (!accept(endTag, tag)) {
      throw new IllegalStateException(String.format(
        "Expected <%s%s> but found <%s%s> instead",
        endTag ? "/" : "", tag, reader.isEndElement() ? "/" : "", reader.getLocalName()
      ));
    }
  }


  // Must run while the reader's current event is a start tag, as it is just after accept or
  // acceptAnyStart and before anything peeks further. Joins character, CDATA, whitespace and
  // entity-reference text, skips comments and processing instructions, and trims the result; e.g.
  // "<n> 4<!--x-->2 </n>" gives "42". It stops at the element's end tag or at its first child
  // start tag.
  public String getStringValue(

  ) throws XMLStreamException {
    StringBuilder buf = new StringBuilder();

    if (reader.getEventType() != XMLStreamConstants.START_ELEMENT) {
      throw new XMLStreamException(
        "parser must be on START_ELEMENT to read next text", reader.getLocation());
    }

    int eventType = reader.next();
    while (eventType != XMLStreamConstants.END_ELEMENT) {
      if (eventType == XMLStreamConstants.CHARACTERS
        || eventType == XMLStreamConstants.CDATA
        || eventType == XMLStreamConstants.SPACE
        || eventType == XMLStreamConstants.ENTITY_REFERENCE) {
        buf.append(reader.getText());
      } else if (eventType == XMLStreamConstants.PROCESSING_INSTRUCTION
        || eventType == XMLStreamConstants.COMMENT) {
        // skipped, not part of the text content
      } else if (eventType == XMLStreamConstants.END_DOCUMENT) {
        throw new XMLStreamException(
          "unexpected complete of document when reading element text content",
          reader.getLocation());
      } else if (eventType == XMLStreamConstants.START_ELEMENT) {
        // Text before the child is returned and the child becomes the pending tag, so a following
        // expectEnd throws.
        break;
      } else {
        throw new XMLStreamException(
          "Unexpected event type " + eventType, reader.getLocation());
      }
      eventType = reader.next();
    }
    String text = buf.toString().trim();
    trace(depth + 1, "Text|    {}", text);

    // Same bookkeeping as next(): the tag stopped on is counted and left pending.
    depth += reader.isEndElement() ? -1 : 1;
    onNextElement = true;

    return text;
  }

  public Boolean getBooleanValue(

  ) throws XMLStreamException {
    return parseBoolean(getStringValue());
  }

  public Integer getIntValue(

  ) throws XMLStreamException {
    return parseInt(getStringValue());
  }

  public Double getDoubleValue(

  ) throws XMLStreamException {
    return parseDouble(getStringValue());
  }

  public LocalDate getLocalDateValue(

  ) throws XMLStreamException {
    return parseLocalDate(getStringValue());
  }

  public LocalDateTime getLocalDateTimeValue(

  ) throws XMLStreamException {
    return parseLocalDateTime(getStringValue());
  }

  public OffsetDateTime getOffsetDateTimeValue(

  ) throws XMLStreamException {
    return parseOffsetDateTime(getStringValue());
  }

  public ZonedDateTime getZonedDateTimeValue(

  ) throws XMLStreamException {
    return parseZonedDateTime(getStringValue());
  }


  // Attribute getters read the reader's current event, so they must run right after a start tag is
  // accepted; after any peek the reader has moved to another tag, and StAX throws
  // IllegalStateException when that tag is not a start tag. A missing attribute yields null.
  public String getStringAttribute(
    String name
  ) {
    return getStringAttribute(XMLNS_DEFAULT, name);
  }

  public String getStringAttribute(
    String namespace,
    String name
  ) {
    String value = reader.getAttributeValue(namespace, name);
    if (value != null) trace(depth + 1, "Attr    |@{} = {}", name, value);
    return value;
  }

  public Boolean getBooleanAttribute(
    String attribute
  ) {
    return getBooleanAttribute(XMLNS_DEFAULT, attribute);
  }

  public Boolean getBooleanAttribute(
    String namespace,
    String attribute
  ) {
    return parseBoolean(getStringAttribute(namespace, attribute));
  }

  public Integer getIntAttribute(
    String attribute
  ) {
    return getIntAttribute(XMLNS_DEFAULT, attribute);
  }

  public Integer getIntAttribute(
    String namespace,
    String attribute
  ) {
    // Attribute values are not trimmed, unlike element text, so " 5" fails to parse here.
    return parseInt(getStringAttribute(namespace, attribute));
  }

  public Double getDoubleAttribute(
    String attribute
  ) {
    return getDoubleAttribute(XMLNS_DEFAULT, attribute);
  }

  public Double getDoubleAttribute(
    String namespace,
    String attribute
  ) {
    return parseDouble(getStringAttribute(namespace, attribute));
  }

  public LocalDateTime getLocalDateTimeAttribute(
    String attribute
  ) {
    return getLocalDateTimeAttribute(XMLNS_DEFAULT, attribute);
  }

  public LocalDateTime getLocalDateTimeAttribute(
    String namespace,
    String attribute
  ) {
    return parseLocalDateTime(getStringAttribute(namespace, attribute));
  }

  public OffsetDateTime getOffsetDateTimeAttribute(
    String attribute
  ) {
    return getOffsetDateTimeAttribute(XMLNS_DEFAULT, attribute);
  }

  public OffsetDateTime getOffsetDateTimeAttribute(
    String namespace,
    String attribute
  ) {
    return parseOffsetDateTime(getStringAttribute(namespace, attribute));
  }

  public ZonedDateTime getZonedDateTimeAttribute(
    String attribute
  ) {
    return getZonedDateTimeAttribute(XMLNS_DEFAULT, attribute);
  }

  public ZonedDateTime getZonedDateTimeAttribute(
    String namespace,
    String attribute
  ) {
    return parseZonedDateTime(getStringAttribute(namespace, attribute));
  }

  public LocalDate getLocalDateAttribute(
    String attribute
  ) {
    return getLocalDateAttribute(XMLNS_DEFAULT, attribute);
  }

  public LocalDate getLocalDateAttribute(
    String namespace,
    String attribute
  ) {
    return parseLocalDate(getStringAttribute(namespace, attribute));
  }


  // Skips sibling elements until one named in tags is pending (true) or the enclosing element's
  // end tag is pending (false); neither is consumed. Each other start tag is consumed and its
  // whole subtree skipped by exitCurrentTag.
  public boolean skipUntil(
    String... tags
  ) throws XMLStreamException {
    while (true) {
      if (!onNextElement) next();

      if (reader.isEndElement()) {
        return false;
      } else if (nextIs(tags)) {
        return true;
      } else if (acceptAnyStart() != null) {
        exitCurrentTag();
      }
    }
  }

  // Skips the rest of the innermost open element and consumes its end tag. Trace of <a><b/></a>
  // with a accepted at depth 1: next() reaches <b> and depth becomes 2, so targetDepth is 1; </b>
  // brings depth back to 1 and </a> to 0, which ends the loop. If the element's own end tag comes
  // next, next() already accounts for it and the loop is skipped.
  public void exitCurrentTag(

  ) throws XMLStreamException {
    if (!onNextElement) next();

    if (!reader.isEndElement()) {

      // targetDepth is the open element's level; deeper start and end tags cancel out, so depth
      // drops below it only at that element's end tag.
      int targetDepth = depth - 1;

      while (depth >= targetDepth) {
        int type = reader.next();
        if (type == XMLStreamConstants.START_ELEMENT) {
          depth++;
        } else if (type == XMLStreamConstants.END_ELEMENT) {
          depth--;
        }
      }
    }

    // Both branches leave the reader on the open element's end tag, which is consumed here.
    onNextElement = false;

    trace(depth + 2, "Ignored |...");
    trace(depth + 1, "Accepted|</{}>", reader.getLocalName());
  }


  // Null or empty input gives null, so absent values and empty elements look alike. Any other text
  // must be a complete ISO-8601 value for the java.time type, or an IllegalArgumentException wraps
  // the parse error; the other parse helpers follow the same rule.
  private static LocalDate parseLocalDate(
    String value
  ) {
    if (value != null && !value.isEmpty()) {
      try {
        return LocalDate.parse(value);
      } catch (Exception e) {
        throw new IllegalArgumentException("Could not parse LocalDate from '" + value + "'", e);
      }
    }
    return null;
  }

  private static LocalDateTime parseLocalDateTime(
    String value
  ) {
    if (value != null && !value.isEmpty()) {
      try {
        return LocalDateTime.parse(value);
      } catch (Exception e) {
        throw new IllegalArgumentException("Could not parse LocalDateTime from '" + value + "'", e);
      }
    }
    return null;
  }

  private static OffsetDateTime parseOffsetDateTime(
    String value
  ) {
    if (value != null && !value.isEmpty()) {
      try {
        return OffsetDateTime.parse(value);
      } catch (Exception e) {
        throw new IllegalArgumentException("Could not parse OffsetDateTime from '" + value + "'", e);
      }
    }
    return null;
  }

  private static ZonedDateTime parseZonedDateTime(
    String value
  ) {
    if (value != null && !value.isEmpty()) {
      try {
        return ZonedDateTime.parse(value);
      } catch (Exception e) {
        throw new IllegalArgumentException("Could not parse ZonedDateTime from '" + value + "'", e);
      }
    }
    return null;
  }

  // Only "true" or "false" in any letter case is accepted; text such as "1" or "yes" throws.
  private static Boolean parseBoolean(
    String value
  ) {
    if (value != null && !value.isEmpty()) {
      if ("true".equalsIgnoreCase(value)) return true;
      else if ("false".equalsIgnoreCase(value)) return false;
      else throw new IllegalArgumentException("Could not parse boolean from '" + value + "'");
    }
    return null;
  }

  private static Integer parseInt(
    String value
  ) {
    if (value != null && !value.isEmpty()) {
      try {
        return Integer.parseInt(value);
      } catch (Exception e) {
        throw new IllegalArgumentException("Could not parse int from '" + value + "'", e);
      }
    }
    return null;
  }

  private static Double parseDouble(
    String value
  ) {
    if (value != null && !value.isEmpty()) {
      try {
        return Double.parseDouble(value);
      } catch (Exception e) {
        throw new IllegalArgumentException("Could not parse double from '" + value + "'", e);
      }
    }
    return null;
  }

  // Replaces each "|" in the message with indentation*2 spaces, e.g. indentation 3 gives a "%6s"
  // format and six spaces, then logs with SLF4J {} placeholders. Zero is handled separately
  // because "%0s" is not a valid format.
  private static void trace(
    int indentation,
    String message,
    Object... args
  ) {
    if (!LOG.isTraceEnabled()) return;
    String indentString = indentation == 0 ? "" : String.format("%" + indentation * 2 + "s", "");
    String msg = message.replaceAll("\\|", indentString);
    LOG.trace(msg, args);
  }

  // Collects the attributes of the reader's current start tag into a new map keyed by namespace
  // and local name; like the other attribute getters, it must run before the reader moves on.
  public Map<QName, String> getAllAttributes() {
    Map<QName, String> attributes = new HashMap<>();

    int attributeCount = reader.getAttributeCount();
    for (int i = 0; i < attributeCount; i++) {

      String namespace = intern(reader.getAttributeNamespace(i));
      String localName = intern(reader.getAttributeLocalName(i));

      QName key = new QName(namespace, localName);
      attributes.put(key, reader.getAttributeValue(i));
    }

    return attributes;
  }

  // Returns the canonical String instance for s and passes null through.
  private static String intern(final String s) {
    return (s == null ? null : s.intern());
  }
}

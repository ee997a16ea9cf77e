package fi.valnotia.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.valnotia.utils.xml.XmlWriter.Namespace;

import java.io.StringWriter;
import java.time.LocalDate;
import java.util.Map;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

class XmlTest {

	@Test
	void writesDocumentThatParsesBack() throws Exception {
		StringWriter out = new StringWriter();
		Namespace ns = XmlWriter.n("p", "urn:test");
		try (XmlWriter writer = new XmlWriter(out)) {
			writer.writeStartDocument();
			writer.writeStart(ns, "root", XmlWriter.a("id", 7), XmlWriter.a(ns, "kind", "k"));
			writer.write("skipped", "x");
			writer.write(ns, "day", LocalDate.of(2026, 12, 17));
			writer.write("count", 3);
			writer.write("flag", true);
			writer.write("empty", XmlWriter.a("attr", "v"));
			writer.writeCData("data", "<raw & text>");
			writer.write("bad", "x1");
			writer.writeEnd();
		}
		assertEquals("<?xml version=\"1.0\"?><p:root xmlns:p=\"urn:test\" id=\"7\" p:kind=\"k\"><skipped>x</skipped>"
				+ "<p:day>2026-12-17</p:day><count>3</count><flag>true</flag><empty attr=\"v\"/><data><![CDATA[<raw & text>]]></data>"
				+ "<bad>x1</bad></p:root>", out.toString());

		XmlParser parser = new XmlParser(out.toString());
		parser.expect("root");
		assertEquals(Map.of(new QName("id"), "7", new QName("urn:test", "kind"), "k"), parser.getAllAttributes());
		assertTrue(parser.skipUntil("day"));
		assertEquals(LocalDate.of(2026, 12, 17), parser.expectLocalDate("day"));
		assertThrows(IllegalStateException.class, () -> parser.expectInt("other"));
		assertEquals(3, parser.expectInt("count"));
		assertTrue(parser.expectBoolean("flag"));
		assertTrue(parser.accept("empty"));
		assertEquals("v", parser.getStringAttribute("attr"));
		parser.expectEnd();
		assertEquals("<raw & text>", parser.expectString("data"));
		assertThrows(IllegalArgumentException.class, () -> parser.expectInt("bad"));
	}

	@Test
	void declaresNamespaceOfEmptyElementAndAcceptsAnyTag() throws Exception {
		StringWriter out = new StringWriter();
		try (XmlWriter writer = new XmlWriter(out)) {
			writer.writeStart("root");
			writer.write(XmlWriter.n("p", "urn:p"), "a", XmlWriter.a("x", 1));
			writer.write(XmlWriter.n("urn:d"), "b", (Object) null);
			writer.writeEnd();
		}
		assertEquals("<root><p:a xmlns:p=\"urn:p\" x=\"1\"/><b xmlns=\"urn:d\"/></root>", out.toString());

		XmlParser parser = new XmlParser(out.toString());
		assertTrue(parser.accept(false, null));
		assertTrue(parser.accept(false, null));
		assertEquals("1", parser.getStringAttribute("x"));
		parser.expectEnd();
	}
}

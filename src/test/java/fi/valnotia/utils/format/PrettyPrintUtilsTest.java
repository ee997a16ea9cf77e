package fi.valnotia.utils.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fi.valnotia.utils.format.PrettyPrintUtils.Format;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class PrettyPrintUtilsTest {

	@Test
	void infersFormatOnlyWithMarkSupport() throws IOException {
		assertEquals(Format.JSON, PrettyPrintUtils.inferFormat(new StringReader("  [1]")));
		assertEquals(Format.XML, PrettyPrintUtils.inferFormat(new StringReader("<a/>")));
		assertEquals(Format.UNKNOWN, PrettyPrintUtils.inferFormat(new StringReader("plain text")));
		assertEquals(Format.UNKNOWN, PrettyPrintUtils.inferFormat(new InputStreamReader(new ByteArrayInputStream("{}".getBytes()))));
	}

	private static String prettyPrint(String input, Format format) throws IOException {
		StringWriter output = new StringWriter();
		PrettyPrintUtils.prettyPrint(new StringReader(input), output, format);
		return output.toString();
	}

	@Test
	void prettyPrintsEachFormat() throws IOException {
		assertEquals("{\n  \"a\": [\n    1,\n    \"x\\\"y, z\"\n  ],\n  \"b\": {},\n  \"c\": [],\n  \"d\": {\n    \"e\": true\n  }\n}",
				prettyPrint("{\"a\": [1, \"x\\\"y, z\"], \"b\": {}, \"c\": [],\"d\":{\"e\":true}}", Format.JSON));
		assertEquals("<a>\n  <b>x</b>\n</a>\n", prettyPrint("<a><b>x</b></a>", Format.XML));
		assertEquals("a <b> c", prettyPrint("a <b> c", Format.UNKNOWN));
	}

	@Test
	void formatsXmlDocument() {
		assertEquals("<?xml version=\"1.0\"?>\n<root a=\"1\" b=\"x>y\">\n\t<!-- \n\t\t<old/>\n\t -->\n\t<child>some text</child>\n"
				+ "\t<empty/>\n\t<n>\n\t\t<m>v</m>\n\t</n>\n</root>\n",
				XmlPrettyPrinter.format("<?xml version=\"1.0\"?><root a=\"1\" b=\"x>y\"><!-- <old/> --><child>some text</child>"
						+ "<empty/><n><m>v</m></n></root>"));
	}
}

import fi.valnotia.utils.TagUtils;
import fi.valnotia.utils.time.LocalDateRange;
import fi.valnotia.utils.xml.XmlParser;
import fi.valnotia.utils.xml.XmlWriter;

import java.io.StringWriter;
import java.time.LocalDate;

/**
 * Uses a few parts of the library on input it makes and prints what they return.
 */
public class Example {

	public static void main(final String[] args) throws Exception {
		System.out.println(TagUtils.replaceTags("Hello @name:U@ from @city:w:nowhere@!",
				TagUtils.tag("name", "World"), TagUtils.tag("city", null)));

		LocalDateRange range = LocalDateRange.parse("2026-12-01 - 2026-12-24");
		System.out.println(range + " intersect 2026-12-20 - 2027-01-06: "
				+ range.intersect(LocalDateRange.parse("2026-12-20 - 2027-01-06")));

		StringWriter out = new StringWriter();
		try (XmlWriter writer = new XmlWriter(out)) {
			writer.writeStart("order", XmlWriter.a("id", 42));
			writer.write("due", LocalDate.of(2026, 12, 24));
			writer.write("count", 3);
			writer.writeEnd();
		}
		System.out.println(out);

		XmlParser parser = new XmlParser(out.toString());
		parser.expect("order");
		System.out.println("id " + parser.getIntAttribute("id") + ", due " + parser.expectLocalDate("due")
				+ ", count " + parser.expectInt("count"));
	}
}

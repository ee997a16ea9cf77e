package fi.valnotia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class TagUtilsTest {

	@Test
	void replacesSimpleTagsWithFlagsAndDefault() {
		assertEquals("[hello world|HELLO WORLD|HelloWorld|n/a:x]", TagUtils.replaceTags("[@name:l@|@NAME:U@|@name:w@|@city:U:n/a:x@]",
				TagUtils.tag("name", "Hello World"), TagUtils.tag("city", null)));
	}

	@Test
	void replacesTimestampWithOffsetAndFormat() {
		assertEquals("day " + LocalDate.now().plusDays(1), TagUtils.replaceTags("day @TIMESTAMP+2d-1d:yyyy-MM-dd@", TagUtils.TIMESTAMP));
		long before = System.currentTimeMillis();
		long millis = Long.parseLong(TagUtils.replaceTags("@TIMESTAMP@", TagUtils.TIMESTAMP));
		assertTrue(millis >= before && millis <= System.currentTimeMillis());
		long shifted = Long.parseLong(TagUtils.replaceTags("@TIMESTAMP+5m@", TagUtils.TIMESTAMP)) - System.currentTimeMillis();
		assertTrue(Math.abs(shifted - 300_000) < 10_000, "offset ignored: " + shifted);
	}
}

package fi.valnotia.utils.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormatUtilsTest {

	@Test
	void truncatesAndFormats() {
		assertEquals("abc", FormatUtils.truncate("abcdef", 3));
		assertEquals("ab", FormatUtils.truncate("ab", 3));
		assertEquals("abc...", FormatUtils.truncatePretty("abcdefgh", 6));
		assertEquals("?", FormatUtils.truncatePretty(null, 6));
		assertEquals("1-2", FormatUtils.format("%s-%s", 1, 2));
		assertEquals("%d items: [x]", FormatUtils.format("%d items", "x"));
	}

	@Test
	void hexEncodesAndPads() {
		assertEquals("00AB7F", FormatUtils.toHex(new byte[] { 0, (byte) 0xAB, 0x7F }));
		assertEquals("007", FormatUtils.padLeft("7", 3, '0'));
		assertEquals("1234", FormatUtils.padLeft("1234", 3, '0'));
	}
}

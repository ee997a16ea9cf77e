package fi.valnotia.utils;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class CharsetUtilsTest {

	@Test
	void parsesNameWithFallback() {
		assertEquals(UTF_8, CharsetUtils.parse("utf-8", ISO_8859_1));
		assertEquals(ISO_8859_1, CharsetUtils.parse("no-such-charset", ISO_8859_1));
	}

	@Test
	void removesAndSkipsByteOrderMark() throws IOException {
		assertEquals("abc", CharsetUtils.removeUtfBom("\uFEFFabc"));
		assertEquals("abc", CharsetUtils.removeUtfBom("abc"));
		BufferedReader withBom = new BufferedReader(new StringReader("\uFEFFabc"));
		CharsetUtils.skipUtfBom(withBom);
		assertEquals("abc", withBom.readLine());
		BufferedReader withoutBom = new BufferedReader(new StringReader("abc"));
		CharsetUtils.skipUtfBom(withoutBom);
		assertEquals("abc", withoutBom.readLine());
	}
}

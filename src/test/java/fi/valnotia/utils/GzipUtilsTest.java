package fi.valnotia.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.UncheckedIOException;

import org.junit.jupiter.api.Test;

class GzipUtilsTest {

	@Test
	void zipsAndUnzipsText() {
		String text = "Hyvää päivää, €";
		assertEquals(text, GzipUtils.unzip(GzipUtils.zip(text, UTF_8), UTF_8));
		assertEquals(text, GzipUtils.unzip(GzipUtils.zip(text.getBytes(UTF_8)), UTF_8));
	}

	@Test
	void unzipOfNonGzipThrows() {
		assertThrows(UncheckedIOException.class, () -> GzipUtils.unzip("plain".getBytes(UTF_8), UTF_8));
	}
}

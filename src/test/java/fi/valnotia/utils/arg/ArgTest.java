package fi.valnotia.utils.arg;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fi.valnotia.utils.GzipUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Reader;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Month;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ArgTest {

	private static final StringArg NAME = new StringArg("name");
	private static final IntArg COUNT = new IntArg("count", 1, 10);
	private static final LongArg SIZE = new LongArg("size", 5L);
	private static final BooleanArg FLAG = new BooleanArg("flag", false);
	private static final EnumArg<Month> MONTH = new EnumArg<>(Month.class, "month", Month.MAY);
	private static final InstantArg AT = new InstantArg("at", Instant.EPOCH);
	private static final LocalDateArg DAY = new LocalDateArg("day");
	private static final FileInputStreamArg DATA = new FileInputStreamArg("data");
	private static final FileReaderArg TEXT = new FileReaderArg("text", false);
	private static final List<Arg<?>> ARGS = List.of(NAME, COUNT, SIZE, FLAG, MONTH, AT, DAY, DATA, TEXT);

	@Test
	void parsesEachTypeFromStrings() throws Exception {
		Map<String, Object> values = Arg.parseStringValues(ARGS, Map.of("name", "bob", "count", " 7 ", "flag", "on",
				"month", "JUNE", "at", "2026-12-17T10:00:00Z", "day", "2026-12-17", "data", "bytes", "data:filename", "d.bin",
				"text", "säätö"));
		assertEquals("bob", NAME.get(values));
		assertEquals(7, COUNT.get(values));
		assertEquals(true, FLAG.get(values));
		assertEquals(Month.JUNE, MONTH.get(values));
		assertEquals(Instant.parse("2026-12-17T10:00:00Z"), AT.get(values));
		assertEquals(LocalDate.of(2026, 12, 17), DAY.get(values));
		try (InputStream in = DATA.get(values); Reader reader = TEXT.get(values)) {
			assertEquals("bytes", new String(in.readAllBytes(), UTF_8));
			assertEquals("säätö", new BufferedReader(reader).readLine());
		}
		assertEquals("d.bin", DATA.getFilename(values));
		assertEquals("?", TEXT.getFilename(values));
		assertEquals(5L, SIZE.get(values));
	}

	@Test
	void parsesGzipBytesAndGivesDefaults() {
		Map<String, Object> values = Arg.parseZipValues(List.of(NAME, COUNT, MONTH),
				Map.of("name", GzipUtils.zip("x", UTF_8), "count", GzipUtils.zip("3", UTF_8)));
		assertEquals(3, COUNT.get(values));
		assertEquals(Month.MAY, MONTH.get(values));
	}

	@Test
	void rejectsInvalidValues() {
		assertThrows(IllegalArgumentException.class, () -> Arg.parseStringValues(List.of(NAME), Map.of()));
		assertThrows(IllegalArgumentException.class, () -> Arg.parseStringValues(List.of(COUNT), Map.of("count", "11")));
		assertThrows(IllegalArgumentException.class, () -> Arg.parseStringValues(List.of(COUNT), Map.of("count", "1x")));
		assertThrows(IllegalArgumentException.class, () -> Arg.parseStringValues(List.of(NAME), Map.of("name", "  ")));
		assertThrows(IllegalArgumentException.class, () -> Arg.parseStringValues(List.of(MONTH), Map.of("month", "june")));
	}
}

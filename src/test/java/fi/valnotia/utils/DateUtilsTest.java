package fi.valnotia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

	@Test
	void convertsWithHelsinkiSummerAndWinterOffsets() {
		assertEquals(OffsetDateTime.of(2026, 7, 1, 12, 0, 0, 0, ZoneOffset.ofHours(3)),
				DateUtils.toOffsetDateTimeFi(LocalDateTime.of(2026, 7, 1, 12, 0)));
		assertEquals(ZoneOffset.ofHours(2), DateUtils.toZonedDateTimeFi(LocalDateTime.of(2026, 1, 1, 12, 0)).getOffset());
		assertEquals(LocalDateTime.of(2026, 1, 1, 12, 0),
				DateUtils.toLocalDateTimeFi(OffsetDateTime.of(2026, 1, 1, 10, 0, 0, 0, ZoneOffset.UTC)));
		assertEquals(LocalDateTime.of(2026, 7, 1, 13, 0),
				DateUtils.toLocalDateTimeFi(OffsetDateTime.of(2026, 7, 1, 10, 0, 0, 0, ZoneOffset.UTC)));
		assertNull(DateUtils.toOffsetDateTimeFi(null));
		assertNull(DateUtils.toLocalDateTimeFi(null));
	}
}

/*
 * Converts between local, offset and zoned date-times, with Fi variants that use the Helsinki
 * zone, and holds millisecond constants and day-first date formatters; every converter returns
 * null for null input.
 */
package fi.valnotia.utils;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtils {

	private DateUtils() {
	}

	/**
	 * A day is 86,400,000 ms, well within int range.
	 */
	public static final int MS_IN_SECOND = 1000;
	public static final int MS_IN_MINUTE = MS_IN_SECOND * 60;
	public static final int MS_IN_HOUR = MS_IN_MINUTE * 60;
	public static final int MS_IN_DAY = MS_IN_HOUR * 24;

	public static final ZoneId ZONE_HELSINKI = ZoneId.of("Europe/Helsinki");
	public static final ZoneId ZONE_UTC = ZoneId.of("UTC");

	public static final DateTimeFormatter FORMAT_DATE_FI = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	public static final DateTimeFormatter FORMAT_DATE_TIME_FI = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");


	public static OffsetDateTime toOffsetDateTimeFi(final LocalDateTime timestamp) {
		return toOffsetDateTime(timestamp, ZONE_HELSINKI);
	}

	/**
	 * LocalDateTime.atZone resolves DST: a local time in a spring gap is moved forward by the gap
	 * length, and one in an autumn overlap takes the earlier offset.
	 */
	public static OffsetDateTime toOffsetDateTime(final LocalDateTime timestamp, final ZoneId zoneId) {
		if (timestamp == null) {
			return null;
		}

		return timestamp.atZone(zoneId).toOffsetDateTime();
	}

	public static ZonedDateTime toZonedDateTimeFi(final LocalDateTime timestamp) {
		return toZonedDateTime(timestamp, ZONE_HELSINKI);
	}

	public static ZonedDateTime toZonedDateTime(final LocalDateTime timestamp, final ZoneId zoneId) {
		if (timestamp == null) {
			return null;
		}

		return timestamp.atZone(zoneId);
	}

	public static LocalDateTime toLocalDateTimeFi(final OffsetDateTime timestamp) {
		return toLocalDateTime(timestamp, ZONE_HELSINKI);
	}

	/**
	 * Keeps the instant and reads its wall-clock time in zoneId, e.g. 12:00+00:00 becomes 14:00 in
	 * Helsinki in winter and 15:00 in summer.
	 */
	public static LocalDateTime toLocalDateTime(final OffsetDateTime timestamp, final ZoneId zoneId) {
		if (timestamp == null) {
			return null;
		}

		return timestamp.atZoneSameInstant(zoneId).toLocalDateTime();
	}
}

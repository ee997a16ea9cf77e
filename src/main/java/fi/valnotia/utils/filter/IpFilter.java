/*
 * Builds one regex from a list of dotted IPv4 patterns and hands it to RegexFilter, so a value
 * passes if it fully matches any one pattern.
 */
package fi.valnotia.utils.filter;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter which checks IP addresses and supports both exact values as well as ranges.
 * 
 * Does not support CIDR notation.
 */
public class IpFilter extends RegexFilter {
	private static final Logger LOG = LoggerFactory.getLogger(IpFilter.class);
	
	private static final Pattern PART_REGEX = Pattern.compile("\\d{1,3}");
	private static final String ANY = "\\d{1,3}";

	public IpFilter(String pattern) {
		super(generateRegex(pattern));
	}

	private static String generateRegex(String filters) {
		// Patterns are split on commas or whitespace; invalid ones are logged and dropped, and the
		// rest are joined with |.
		return Arrays.stream(filters.trim().split("[,\\s]+"))
				.map(IpFilter::generateFilter)
				.filter(Objects::nonNull)
				.collect(Collectors.joining("|"));
	}

	private static String generateFilter(String filter) {
		String[] parts = filter.split("\\.");
		
		// Fewer than four parts is allowed, and missing ones become wildcards: "10.1" yields
		// 10\.1\.\d{1,3}\.\d{1,3}.
		if (parts.length > 4) {
			LOG.warn("Skip invalid IP filter pattern: {}", filter);
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			if (i > 0) {
				builder.append("\\.");
			}
			
			// Missing trailing parts match anything
			String part = generateFilterPart(i < parts.length ? parts[i] : "*");
			if (part == null) {
				return null;
			} else {
				builder.append(part);
			}
		}
		
		return builder.toString();
	}
	
	private static String generateFilterPart(String part) {
		if ("*".equals(part)) {
			return ANY;
		} else if (!PART_REGEX.matcher(part).matches()) {
			LOG.warn("Skip invalid IP filter pattern (invalid part: {})", part);
			return null;
		} else {
			return String.format("%s", part);
		}
	}
}

/*
 * Turns a comma-separated list like "size >= 10, name != x" into a map from field name to Filter,
 * kept in input order. A repeated field keeps only its last filter.
 */
package fi.valnotia.utils.filter;

import fi.valnotia.utils.TagUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterUtils {
	private static final Logger LOG = LoggerFactory.getLogger(FilterUtils.class);

	/**
	 * The field excludes whitespace and operator characters, and two-character operators are
	 * listed before their one-character prefixes. So "<=" is not read as "<" with a value starting
	 * with "=".
	 */
	private static final Pattern FILTER_REGEX = Pattern.compile("^\\s*([^\\s=!<>~]+)\\s*(=~|!=|<=|>=|=|<|>)\\s*(.*?)\\s*$");

	private FilterUtils() {
		throw new IllegalStateException("Util class");
	}
	
	/**
	 * Parse filters of type FIELD (= or !=) VALUE or FIELD (=~) PATTERN or FIELD (>, <, <=, >=) NUMBER.
	 */
	public static Map<String, Filter> parseFilters(String filters) {
		Map<String, Filter> results = new LinkedHashMap<>();
		if (filters != null) {
			for (String filterString : filters.split(",")) {
				Matcher m = FILTER_REGEX.matcher(filterString);
				
				if (!m.find()) {
					LOG.warn("Invalid filter: {}, IGNORE", filterString.trim());
					continue;
				} else {
					String rhs = TagUtils.replaceTags(m.group(3), TagUtils.TIMESTAMP);
					results.put(m.group(1), createFilter(m.group(2), rhs));
				}
			}
		}
		
		return results;
	}
	
	private static Filter createFilter(String operator, String rhs) {
		switch (operator) {
			case "="		: return new EqualsFilter(rhs, true);
			case "!="	: return new EqualsFilter(rhs, false);
			case "=~"	: return new RegexFilter(rhs);
			// A non-numeric value here throws NumberFormatException out of parseFilters, rather
			// than being logged and skipped like a malformed filter.
			case "<"		: return new ComparisonFilter(ComparisonFilter.Operator.LT, Double.valueOf(rhs));
			case "<="	: return new ComparisonFilter(ComparisonFilter.Operator.LE, Double.valueOf(rhs));
			case ">="	: return new ComparisonFilter(ComparisonFilter.Operator.GE, Double.valueOf(rhs));
			case ">"		: return new ComparisonFilter(ComparisonFilter.Operator.GT, Double.valueOf(rhs));
			default: 
				// Not reachable from parseFilters, since the regex only admits the listed
				// operators.
				throw new IllegalArgumentException("Unsupported filter operator " + operator);
		}
	}
}

/*
 * Passes a value when its string form matches the whole regex; null fails.
 */
package fi.valnotia.utils.filter;

public class RegexFilter extends Filter {
	private final String regex;
	
	public RegexFilter(String regex) {
		this.regex = regex;
	}
	
	@Override
	public boolean passes(Object value) {
		return value != null && value.toString().matches(regex);
	}
}

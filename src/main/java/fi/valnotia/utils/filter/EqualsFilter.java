package fi.valnotia.utils.filter;

public class EqualsFilter extends Filter {
	private final String filterValue;
	private final boolean positive;
	
	public EqualsFilter(String filterValue, boolean positive) {
		this.filterValue = filterValue;
		this.positive = positive;
	}

	@Override
	public boolean passes(Object value) {
		// XOR with !positive inverts the match for !=; null never matches, so a != filter passes
		// null.
		return ((value != null && value.toString().equals(filterValue)) ^ !positive);
	}
}

/*
 * Passes values whose numeric form compares to a fixed number as the operator asks; non-numeric
 * and null values fail.
 */
package fi.valnotia.utils.filter;

public class ComparisonFilter extends Filter {
	public enum Operator {
		LT,
		LE,
		GE,
		GT,
	}

	private final Operator operator;
	private final Double rhs;


	public ComparisonFilter(Operator operator, Double filterValue) {
		this.operator = operator;
		this.rhs = filterValue;
	}

	@Override
	public boolean passes(Object value) {
		if (value == null) {
			return false;
		}
		
		Double lhs;
		if (value instanceof Number) {
			lhs = ((Number) value).doubleValue();
		} else {
			String data = value.toString();
			// Only plain decimals like -3.5 are parsed; text such as 1e3, +1 or .5 fails.
			if (!data.matches("-?\\d+(\\.\\d+)?")) {
				return false;
			}
			lhs = Double.valueOf(value.toString());
		}
		
		// For example, value 5 with rhs 3 and GE: compare gives 1, so the value passes.
		switch (Double.compare(lhs, rhs)) {
			case -1: return operator == Operator.LT || operator == Operator.LE;
			case 0:  return operator == Operator.LE || operator == Operator.GE;
			case 1:  return operator == Operator.GE || operator == Operator.GT;
			default: return false;
		}
	}
}

package org.joda.time;

import org.joda.time.field.DecoratedDurationField;
import org.joda.time.field.FieldUtils;

/**
 * Duration field that scales a wrapped duration field by a fixed scalar.
 */
public class z extends DecoratedDurationField {
    private static final long serialVersionUID = -3205227092378684157L;

	/** The scalar */
	private final int c;
	/** Error message used by the constructor */
	private static final String g;
	static {
		g = "".intern();
	}

	//-----------------------------------------------------------------------
	/**
	 * Creates a duration field that is a scaled version of another.
	 *
	 * @param field  the field to scale
     * @param offset  passed on to the superclass
	 * @param scalar  the scalar value, must not be one or zero
	 * @throws IllegalArgumentException if the scalar is one or zero
	 */
	public z(DurationField field, DurationFieldType offset, int scalar) {
        super(field, offset);
		if (scalar == 0 || scalar == 1) {
			throw new IllegalArgumentException(g);
		}
		this.c = scalar;
	}

	//-----------------------------------------------------------------------
	@Override
	public long getUnitMillis() {
		return getWrappedField().getUnitMillis() * c;
	}

	//-----------------------------------------------------------------------
	@Override
	public long add(long duration, int value) {
		long longValue = (long) value * (long) c;
		return getWrappedField().add(duration, longValue);
	}

	@Override
	public long add(long duration, long value) {
		long longValue = FieldUtils.safeMultiply(value, c);
		return getWrappedField().add(duration, longValue);
	}

	@Override
	public long getValueAsLong(long duration, long instant) {
		return getWrappedField().getValueAsLong(duration, instant) / c;
	}

	@Override
	public long getMillis(int value, long instant) {
		long longValue = (long) value * (long) c;
		return getWrappedField().getMillis(longValue, instant);
	}

	@Override
	public long getMillis(long value, long instant) {
		long longValue = FieldUtils.safeMultiply(value, c);
		return getWrappedField().getMillis(longValue, instant);
	}

	@Override
	public int getDifference(long instant, long value) {
		return getWrappedField().getDifference(instant, value) / c;
	}

	@Override
	public long getDifferenceAsLong(long minuendInstant, long subtrahendInstant) {
		return getWrappedField().getDifferenceAsLong(minuendInstant, subtrahendInstant) / c;
	}

	//-----------------------------------------------------------------------
	/**
	 * Compares this duration field with another for equality based on the
	 * scalar and, if appropriate, the superclass.
	 *
	 * @param obj  the object to compare to
	 * @return true if equal
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof z) {
			z other = (z) obj;
			return
				getWrappedField().equals(other.getWrappedField()) &&
                getType() == other.getType() &&
				c == other.c;
		}
		return false;
	}

	/**
	 * Gets a hash code for the duration field that is compatible with the
	 * equals method.
	 *
	 * @return suitable hashcode
	 */
	@Override
	public int hashCode() {
		long scl = c;
		return
			(int) (scl ^ (scl >>> 32)) +
            getType().hashCode() +
			getWrappedField().hashCode();
	}

}

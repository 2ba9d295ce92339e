package org.joda.time;

/**
 * Duration field that scales a wrapped duration field by a fixed scalar.
 */
public class z extends y {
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
	public z(w field, aw offset, int scalar) {
        super(field, offset);
		if (scalar == 0 || scalar == 1) {
			throw new IllegalArgumentException(g);
		}
		this.c = scalar;
	}

	//-----------------------------------------------------------------------
	@Override
	public long a() {
		return a_3().a() * c;
	}

	//-----------------------------------------------------------------------
	@Override
	public long b(long duration, int value) {
		long longValue = (long) value * (long) c;
		return a_3().c(duration, longValue);
	}

	@Override
	public long c(long duration, long value) {
		long longValue = a2.a(value, c);
		return a_3().c(duration, longValue);
	}

	@Override
	public int d(long instant, long value) {
		return a_3().d(instant, value) / c;
	}

	@Override
	public long b(long minuendInstant, long subtrahendInstant) {
		return a_3().b(minuendInstant, subtrahendInstant) / c;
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
				a_3().equals(other.a_3()) &&
                c() == other.c() &&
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
            c().hashCode() +
			a_3().hashCode();
	}

}

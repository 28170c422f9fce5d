package com.lansabex.tools.mc.geom;

import com.lansabex.tools.mc.util.CommonUtils;

import java.math.BigDecimal;

/**
 * The {@code Size} class defines a size specified in integer precision.
 */
public class Size {

	/**
	 * The width.
	 */
	private int width;

	/**
	 * The height.
	 */
	private int height;

	private static final long serialVersionUID = 4723952579491349524L;

	/**
	 * Constructs a new {@code Size} with zero width and zero height.
	 */
	public Size() {
		this(0, 0);
	}

	/**
	 * Constructs a new {@code Size}, initialized to match the values of the specified
	 * {@code Size}.
	 * 
	 * @param d the {@code Size} to copy
	 */
	public Size(Size d) {
		// A null argument throws NullPointerException on the field read.
		this(d.width, d.height);
	}

	/**
	 * Constructs a new {@code Size} and initializes it to the specified
	 * width and specified height.
	 * 
	 * @param width  the width of the newly constructed
	 *               {@code Size}
	 * @param height the height of the newly constructed
	 *               {@code Size}
	 */
	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns the width.
	 * 
	 * @return the width
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * Returns the height.
	 * 
	 * @return the height
	 */
	public final int getHeight() {
		return height;
	}

	public final BigDecimal width() {
		// Converted through CommonUtils.toGdsReal; getWidth keeps the raw int.
		return CommonUtils.toGdsReal(this.width);
	}

	public final BigDecimal height() {
		return CommonUtils.toGdsReal(this.height);
	}

	/**
	 * Returns a copy of integer (<i>width</i>, <i>height</i>)
	 * 
	 * @return a {@code Size} that contains a copy of integer
	 *         (<i>width</i>, <i>height</i>)
	 */
	public final Size getSize() {
		// Returns a new instance, so changes made to the copy do not reach this one.
		return new Size(this.width, this.height);
	}

	/**
	 * Sets the width and height of this {@code Size} from another {@code Size}.
	 * 
	 * @param d a {@code Size} containing the new width and height for
	 *          this {@code Size}
	 */
	public final void setSize(Size d) {
		setSize(d.width, d.height);
	}

	/**
	 * Sets this {@code Size} to the specified
	 * (<i>width</i>, <i>height</i>).
	 * 
	 * @param wth  the new width
	 * @param hght the new height
	 */
	public final void setSize(int wth, int hght) {
		this.width = wth;
		this.height = hght;
	}

	/**
	 * Determines whether two {@code Size}s are equal.
	 * <p>
	 * Two instances of {@code Size} are equal if their width and
	 * height are equal.
	 * 
	 * @param obj an {@code Object} to be compared with this {@code Size}
	 * @return {@code true} if the specified
	 *         {@code Object} is equal to this
	 *         {@code Size}; {@code false} otherwise
	 */
	@Override
	public final boolean equals(Object obj) {
		// instanceof rejects null and accepts subclasses; because equals is final, a subclass
		// instance with equal dimensions compares equal.
		if (obj instanceof Size) {
			Size d = (Size) obj;
			if ((width == d.width) && (height == d.height)) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns a hash code for this {@code Size}.
	 * 
	 * @return a hash code for this {@code Size}.
	 */
	@Override
	public final int hashCode() {
		// Both mutable fields feed the hash, so a Size changed through setSize while held as a
		// hash key can no longer be found.
		long bits = width;
		// height * 31 is int arithmetic and may overflow before widening. For 255 x 415: 415 * 31
		// = 12865, and 255 ^ 12865 = 12990; the upper half is zero, so the hash is 12990. A
		// negative result sign-extends, and the fold then yields the complement of the low half.
		bits ^= height * 31;
		return (((int) bits) ^ ((int) (bits >> 32)));
	}

	/**
	 * Returns the String representation of this {@code Size}'s values.
	 * 
	 * @return a {@code String} representing this {@code Size}'s
	 *         values.
	 */
	@Override
	public final String toString() {
		return String.format("Size[width=%d,height=%d]", width, height);
	}

	/**
	 * Zero Area
	 * 
	 * @return {@code true} if this size have zero area
	 */
	public boolean isZeroArea() {
		// Only an exact zero counts; a negative side, such as -5 x 10, reports false.
		return width == 0 || height == 0;
	}
}

/*
 * Checks VoyageMidlet's fixed-point arithmetic. A value is a long with 24 fraction bits, so ONE is
 * 2^24 and HALF is 2^23. Each test pins parsing, multiply, divide, square root and rounding to
 * exact results, and checks the exception each one throws on bad input.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedPointTest {
	static final long ONE = 1L << 24;
	static final long HALF = ONE / 2;

	@Test
	public void parseFixedReadsSignsAndFractions() {
		assertEquals(HALF, VoyageMidlet.parseFixed("0.5"));
		assertEquals(-2 * ONE - ONE / 4, VoyageMidlet.parseFixed("-2.25"));
		assertEquals(-HALF, VoyageMidlet.parseFixed("-.5"));
		assertEquals(3 * ONE, VoyageMidlet.parseFixed("3"));
		// Digits finer than 2^-24 are dropped: 0.000000009 is about 0.15 of one unit, so the input
		// parses to exactly ONE / 8.
		assertEquals(ONE / 8, VoyageMidlet.parseFixed("0.125000009"));
	}

	@Test(expected = StringIndexOutOfBoundsException.class)
	public void parseFixedThrowsOnAnEmptyString() {
		// An empty string has no first character to read, so parsing fails instead of returning
		// zero.
		VoyageMidlet.parseFixed("");
	}

	@Test
	public void mulAndDivWorkOnWholeAndFractionalOperands() {
		assertEquals(3 * ONE + 3 * ONE / 4, VoyageMidlet.fixedMul(ONE + HALF, 2 * ONE + HALF));
		assertEquals(-2 * ONE - ONE / 4, VoyageMidlet.fixedMul(-ONE - HALF, ONE + HALF));
		assertEquals(-6 * ONE, VoyageMidlet.fixedMul(-3 * ONE, 2 * ONE));
		assertEquals(2 * ONE, VoyageMidlet.fixedDiv(3 * ONE, ONE + HALF));
		assertEquals(-ONE - HALF, VoyageMidlet.fixedDiv(-3 * ONE, 2 * ONE));
		assertEquals(-4 * ONE, VoyageMidlet.fixedDiv(3 * ONE, -(ONE / 2 + ONE / 4)));
		// Division truncates: 2^24 / 3 is 5592405.33, so one third comes back as 5592405.
		assertEquals(5592405, VoyageMidlet.fixedDiv(ONE, 3 * ONE));
	}

	@Test(expected = ArithmeticException.class)
	public void mulThrowsOnOverflow() {
		// 800000.5 squared is about 6.4e11, and times 2^24 that is about 1.07e19, beyond a long's
		// 9.22e18, so the multiply throws instead of wrapping.
		VoyageMidlet.fixedMul(800000 * ONE + HALF, 800000 * ONE + HALF);
	}

	@Test(expected = ArithmeticException.class)
	public void divThrowsOnZero() {
		VoyageMidlet.fixedDiv(ONE, 0);
	}

	@Test
	public void sqrtAndRound() {
		assertEquals(2 * ONE, VoyageMidlet.fixedSqrt(4 * ONE));
		assertEquals(HALF, VoyageMidlet.fixedSqrt(ONE / 4));
		assertEquals(0, VoyageMidlet.fixedSqrt(0));
		assertEquals(1000 * ONE, VoyageMidlet.fixedSqrt(1000000 * ONE));
		assertEquals(3, VoyageMidlet.roundFixed(2 * ONE + HALF));
		// Rounding goes half away from zero: 2.5 gives 3, but one unit less gives 2; -2.5 gives
		// -3, and -2.25 gives -2.
		assertEquals(2, VoyageMidlet.roundFixed(2 * ONE + HALF - 1));
		assertEquals(-3, VoyageMidlet.roundFixed(-2 * ONE - HALF));
		assertEquals(-2, VoyageMidlet.roundFixed(-2 * ONE - ONE / 4));
		assertEquals(-3, VoyageMidlet.roundFixed(-3 * ONE));
		assertEquals(-3, VoyageMidlet.roundFixed(-2 * ONE - HALF - ONE / 10));
	}

	@Test(expected = ArithmeticException.class)
	public void sqrtThrowsOnANegative() {
		VoyageMidlet.fixedSqrt(-1);
	}
}

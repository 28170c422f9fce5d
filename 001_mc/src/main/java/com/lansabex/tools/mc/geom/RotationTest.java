/*
 * Checks, with JUnit 4, the eight Rotation orientations used here: parsing by name, angle and
 * mirror flags, how each maps points inside a fixed 255 by 415 boundary, how each maps and unmaps
 * Edge values, the value getOrgLocation picks for an edge, and each one's inverse. The point tests
 * share one ten-vertex outline. Each one transforms every vertex on its own and compares the
 * result array with an expected array, index by index. The edge tests cover the four sides and,
 * for transform, NONE. The shown tests only read the shared fields, so they can run in any order.
 */
package com.lansabex.tools.mc.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RotationTest {

	/**
	 * Boundary for every point test, 255 wide and 415 high. The rotated and mirrored mappings
	 * measure a flipped coordinate from this size; for example, R180 sends x to 255 − x and y to
	 * 415 − y.
	 */
	Size boundary = new Size(255, 415);
	/**
	 * Ten vertices of a closed outline, lying on or inside the boundary. Each point test
	 * transforms pt[i] and compares it with expecteds[i], so every expected array must keep this
	 * order and a length of at most ten.
	 */
	Point[] pt = { new Point(0, 0), new Point(0, 415), new Point(255, 415), new Point(255, 365), new Point(60, 365),
			new Point(60, 295), new Point(210, 295), new Point(210, 240), new Point(60, 240), new Point(60, 0) };

	@Test
	public void testGetAngle0() {
		// valueOf is given the exact constant name, and the result must be that same constant,
		// with angle 0 and neither mirror flag set.
		Rotation rotation = Rotation.valueOf("R0");
		assertEquals(rotation, Rotation.R0);
		assertEquals(0, rotation.getAngle());
		assertEquals(false, rotation.isMirrorX());
		assertEquals(false, rotation.isMirrorY());
	}

	@Test
	public void testGetAngle90() {
		Rotation rotation = Rotation.valueOf("R90");
		assertEquals(rotation, Rotation.R90);
		assertEquals(90, rotation.getAngle());
		assertEquals(false, rotation.isMirrorX());
		assertEquals(false, rotation.isMirrorY());
	}

	@Test
	public void testGetAngle180() {
		Rotation rotation = Rotation.valueOf("R180");
		assertEquals(rotation, Rotation.R180);
		assertEquals(180, rotation.getAngle());
		assertEquals(false, rotation.isMirrorX());
		assertEquals(false, rotation.isMirrorY());
	}

	@Test
	public void testGetAngle270() {
		Rotation rotation = Rotation.valueOf("R270");
		assertEquals(rotation, Rotation.R270);
		assertEquals(270, rotation.getAngle());
		assertEquals(false, rotation.isMirrorX());
		assertEquals(false, rotation.isMirrorY());
	}

	@Test
	public void testIsMirrorX() {
		// MX keeps angle 0 and sets only the X mirror flag. testTransformPoint_MX shows that this
		// flag flips y, not x.
		Rotation rotation = Rotation.valueOf("MX");
		assertEquals(rotation, Rotation.MX);
		assertEquals(0, rotation.getAngle());
		assertEquals(true, rotation.isMirrorX());
		assertEquals(false, rotation.isMirrorY());
	}

	@Test
	public void testIsMirrorXR90() {
		// MXR90 reports angle 90 together with the X mirror flag, so a mirrored orientation
		// carries both an angle and a flag.
		Rotation rotation = Rotation.valueOf("MXR90");
		assertEquals(rotation, Rotation.MXR90);
		assertEquals(90, rotation.getAngle());
		assertEquals(true, rotation.isMirrorX());
		assertEquals(false, rotation.isMirrorY());
	}

	@Test
	public void testIsMirrorY() {
		// MY sets only the Y mirror flag, and its point test shows that it flips x.
		Rotation rotation = Rotation.valueOf("MY");
		assertEquals(rotation, Rotation.MY);
		assertEquals(0, rotation.getAngle());
		assertEquals(false, rotation.isMirrorX());
		assertEquals(true, rotation.isMirrorY());
	}

	@Test
	public void testIsMirrorYR90() {
		Rotation rotation = Rotation.valueOf("MYR90");
		assertEquals(rotation, Rotation.MYR90);
		assertEquals(90, rotation.getAngle());
		assertEquals(false, rotation.isMirrorX());
		assertEquals(true, rotation.isMirrorY());
	}

	@Test
	public void testTransformPoint_R0() {
		Rotation r = Rotation.R0;
		Point[] expecteds = { new Point(0, 0), new Point(0, 415), new Point(255, 415), new Point(255, 365),
				new Point(60, 365), new Point(60, 295), new Point(210, 295), new Point(210, 240), new Point(60, 240),
				new Point(60, 0) };
		Point[] actuals = new Point[expecteds.length];
		// Every vertex is transformed against the same boundary; R0 must return each point
		// unchanged.
		for (int i = 0; i < expecteds.length; i++)
			actuals[i] = r.transform(pt[i], boundary);
		assertArrayEquals(expecteds, actuals);
	}

	@Test
	public void testTransformPoint_R90() {
		Rotation r = Rotation.R90;
		// R90 maps (x, y) to (415 − y, x). For example, (255, 365) becomes (50, 255), so the
		// outline now fits a 415 by 255 box.
		Point[] expecteds = { new Point(415, 0), new Point(0, 0), new Point(0, 255), new Point(50, 255),
				new Point(50, 60), new Point(120, 60), new Point(120, 210), new Point(175, 210), new Point(175, 60),
				new Point(415, 60) };
		Point[] actuals = new Point[expecteds.length];
		for (int i = 0; i < expecteds.length; i++)
			actuals[i] = r.transform(pt[i], boundary);
		assertArrayEquals(expecteds, actuals);
	}

	@Test
	public void testTransformPoint_R180() {
		Rotation r = Rotation.R180;
		// R180 maps (x, y) to (255 − x, 415 − y). For example, (60, 365) becomes (195, 50).
		Point[] expecteds = { new Point(255, 415), new Point(255, 0), new Point(0, 0), new Point(0, 50),
				new Point(195, 50), new Point(195, 120), new Point(45, 120), new Point(45, 175), new Point(195, 175),
				new Point(195, 415) };
		Point[] actuals = new Point[expecteds.length];
		for (int i = 0; i < expecteds.length; i++)
			actuals[i] = r.transform(pt[i], boundary);
		assertArrayEquals(expecteds, actuals);
	}

	@Test
	public void testTransformPoint_R270() {
		Rotation r = Rotation.R270;
		// R270 maps (x, y) to (y, 255 − x). For example, (210, 295) becomes (295, 45).
		Point[] expecteds = { new Point(0, 255), new Point(415, 255), new Point(415, 0), new Point(365, 0),
				new Point(365, 195), new Point(295, 195), new Point(295, 45), new Point(240, 45), new Point(240, 195),
				new Point(0, 195) };
		Point[] actuals = new Point[expecteds.length];
		for (int i = 0; i < expecteds.length; i++)
			actuals[i] = r.transform(pt[i], boundary);
		assertArrayEquals(expecteds, actuals);
	}

	@Test
	public void testTransformPoint_MX() {
		Rotation r = Rotation.MX;
		// MX maps (x, y) to (x, 415 − y), flipping only y. For example, (210, 240) becomes (210,
		// 175).
		Point[] expecteds = { new Point(0, 415), new Point(0, 0), new Point(255, 0), new Point(255, 50),
				new Point(60, 50), new Point(60, 120), new Point(210, 120), new Point(210, 175), new Point(60, 175),
				new Point(60, 415) };
		Point[] actuals = new Point[expecteds.length];
		for (int i = 0; i < expecteds.length; i++)
			actuals[i] = r.transform(pt[i], boundary);
		assertArrayEquals(expecteds, actuals);
	}

	@Test
	public void testTransformPoint_MXR90() {
		Rotation r = Rotation.MXR90;
		// MXR90 swaps the coordinates, (x, y) to (y, x), so (255, 365) becomes (365, 255). The
		// trailing comma in the initializer adds no element.
		Point[] expecteds = { new Point(0, 0), new Point(415, 0), new Point(415, 255), new Point(365, 255),
				new Point(365, 60), new Point(295, 60), new Point(295, 210), new Point(240, 210), new Point(240, 60),
				new Point(0, 60), };
		Point[] actuals = new Point[expecteds.length];
		for (int i = 0; i < expecteds.length; i++)
			actuals[i] = r.transform(pt[i], boundary);
		assertArrayEquals(expecteds, actuals);
	}

	@Test
	public void testTransformPoint_MY() {
		Rotation r = Rotation.MY;
		// MY maps (x, y) to (255 − x, y), flipping only x. For example, (60, 295) becomes (195,
		// 295).
		Point[] expecteds = { new Point(255, 0), new Point(255, 415), new Point(0, 415), new Point(0, 365),
				new Point(195, 365), new Point(195, 295), new Point(45, 295), new Point(45, 240), new Point(195, 240),
				new Point(195, 0) };
		Point[] actuals = new Point[expecteds.length];
		for (int i = 0; i < expecteds.length; i++)
			actuals[i] = r.transform(pt[i], boundary);
		assertArrayEquals(expecteds, actuals);
	}

	@Test
	public void testTransformPoint_MYR90() {
		Rotation r = Rotation.MYR90;
		// MYR90 maps (x, y) to (415 − y, 255 − x). For example, (60, 365) becomes (50, 195).
		Point[] expecteds = { new Point(415, 255), new Point(0, 255), new Point(0, 0), new Point(50, 0),
				new Point(50, 195), new Point(120, 195), new Point(120, 45), new Point(175, 45), new Point(175, 195),
				new Point(415, 195) };
		Point[] actuals = new Point[expecteds.length];
		for (int i = 0; i < expecteds.length; i++)
			actuals[i] = r.transform(pt[i], boundary);
		assertArrayEquals(expecteds, actuals);
	}

	@Test
	public void testTransformEdge_MX() {
		Rotation mx = Rotation.valueOf("MX");
		// MX swaps TOP and BOTTOM and keeps LEFT and RIGHT, which matches its point mapping that
		// flips only y. NONE comes back unchanged in this test and in every other edge test.
		assertEquals(Edge.BOTTOM, mx.transform(Edge.TOP));
		assertEquals(Edge.TOP, mx.transform(Edge.BOTTOM));
		assertEquals(Edge.LEFT, mx.transform(Edge.LEFT));
		assertEquals(Edge.RIGHT, mx.transform(Edge.RIGHT));
		assertEquals(Edge.NONE, mx.transform(Edge.NONE));
	}

	@Test
	public void testTransformEdge_MY() {
		Rotation mx = Rotation.valueOf("MY");
		// MY swaps LEFT and RIGHT and keeps TOP and BOTTOM, which matches its flip of x only.
		assertEquals(Edge.BOTTOM, mx.transform(Edge.BOTTOM));
		assertEquals(Edge.TOP, mx.transform(Edge.TOP));
		assertEquals(Edge.LEFT, mx.transform(Edge.RIGHT));
		assertEquals(Edge.RIGHT, mx.transform(Edge.LEFT));
		assertEquals(Edge.NONE, mx.transform(Edge.NONE));
	}

	@Test
	public void testTransformEdge_R0() {
		Rotation mx = Rotation.valueOf("R0");
		assertEquals(Edge.BOTTOM, mx.transform(Edge.BOTTOM));
		assertEquals(Edge.TOP, mx.transform(Edge.TOP));
		assertEquals(Edge.LEFT, mx.transform(Edge.LEFT));
		assertEquals(Edge.RIGHT, mx.transform(Edge.RIGHT));
		assertEquals(Edge.NONE, mx.transform(Edge.NONE));
	}

	@Test
	public void testTransformEdge_R90() {
		Rotation mx = Rotation.valueOf("R90");
		// R90 moves each side one step: RIGHT to TOP, TOP to LEFT, LEFT to BOTTOM and BOTTOM to
		// RIGHT. The point test agrees, since the right side x = 255 lands at y = 255, the top of
		// the rotated box.
		assertEquals(Edge.TOP, mx.transform(Edge.RIGHT));
		assertEquals(Edge.BOTTOM, mx.transform(Edge.LEFT));
		assertEquals(Edge.RIGHT, mx.transform(Edge.BOTTOM));
		assertEquals(Edge.LEFT, mx.transform(Edge.TOP));
		assertEquals(Edge.NONE, mx.transform(Edge.NONE));
	}

	@Test
	public void testTransformEdge_R180() {
		Rotation mx = Rotation.valueOf("R180");
		// R180 swaps the opposite sides in both pairs.
		assertEquals(Edge.LEFT, mx.transform(Edge.RIGHT));
		assertEquals(Edge.RIGHT, mx.transform(Edge.LEFT));
		assertEquals(Edge.TOP, mx.transform(Edge.BOTTOM));
		assertEquals(Edge.BOTTOM, mx.transform(Edge.TOP));
		assertEquals(Edge.NONE, mx.transform(Edge.NONE));
	}

	@Test
	public void testTransformEdge_R270() {
		Rotation mx = Rotation.valueOf("R270");
		// R270 turns the other way from R90: RIGHT to BOTTOM, BOTTOM to LEFT, LEFT to TOP and TOP
		// to RIGHT.
		assertEquals(Edge.BOTTOM, mx.transform(Edge.RIGHT));
		assertEquals(Edge.TOP, mx.transform(Edge.LEFT));
		assertEquals(Edge.LEFT, mx.transform(Edge.BOTTOM));
		assertEquals(Edge.RIGHT, mx.transform(Edge.TOP));
		assertEquals(Edge.NONE, mx.transform(Edge.NONE));
	}

	@Test
	public void testTransformEdge_RMY90() {
		Rotation mx = Rotation.valueOf("MYR90");
		// MYR90 swaps RIGHT with BOTTOM and LEFT with TOP, so applying it twice gives back each
		// side.
		assertEquals(Edge.BOTTOM, mx.transform(Edge.RIGHT));
		assertEquals(Edge.TOP, mx.transform(Edge.LEFT));
		assertEquals(Edge.RIGHT, mx.transform(Edge.BOTTOM));
		assertEquals(Edge.LEFT, mx.transform(Edge.TOP));
		assertEquals(Edge.NONE, mx.transform(Edge.NONE));
	}

	@Test
	public void testTransformEdge_RMX90() {
		Rotation mx = Rotation.valueOf("MXR90");
		// MXR90 swaps RIGHT with TOP and LEFT with BOTTOM, which matches its point mapping that
		// exchanges x and y.
		assertEquals(Edge.TOP, mx.transform(Edge.RIGHT));
		assertEquals(Edge.BOTTOM, mx.transform(Edge.LEFT));
		assertEquals(Edge.LEFT, mx.transform(Edge.BOTTOM));
		assertEquals(Edge.RIGHT, mx.transform(Edge.TOP));
		assertEquals(Edge.NONE, mx.transform(Edge.NONE));
	}

	@Test
	public void testRetransformEdge() {
		// Each expected retransformEdge value is the inverse of the transform mapping tested
		// above. For example, R90 transforms TOP to LEFT, so R90.retransformEdge(LEFT) is TOP. For
		// R0, R180, MX, MY, MXR90 and MYR90 the two mappings coincide, and NONE is not checked
		// here.
		assertEquals(Edge.BOTTOM, Rotation.R0.retransformEdge(Edge.BOTTOM));
		assertEquals(Edge.LEFT, Rotation.R0.retransformEdge(Edge.LEFT));
		assertEquals(Edge.TOP, Rotation.R0.retransformEdge(Edge.TOP));
		assertEquals(Edge.RIGHT, Rotation.R0.retransformEdge(Edge.RIGHT));
		// The R90 cases equal R270's transform mapping, and the R270 cases equal R90's.
		assertEquals(Edge.LEFT, Rotation.R90.retransformEdge(Edge.BOTTOM));
		assertEquals(Edge.TOP, Rotation.R90.retransformEdge(Edge.LEFT));
		assertEquals(Edge.RIGHT, Rotation.R90.retransformEdge(Edge.TOP));
		assertEquals(Edge.BOTTOM, Rotation.R90.retransformEdge(Edge.RIGHT));
		assertEquals(Edge.TOP, Rotation.R180.retransformEdge(Edge.BOTTOM));
		assertEquals(Edge.RIGHT, Rotation.R180.retransformEdge(Edge.LEFT));
		assertEquals(Edge.BOTTOM, Rotation.R180.retransformEdge(Edge.TOP));
		assertEquals(Edge.LEFT, Rotation.R180.retransformEdge(Edge.RIGHT));
		assertEquals(Edge.RIGHT, Rotation.R270.retransformEdge(Edge.BOTTOM));
		assertEquals(Edge.BOTTOM, Rotation.R270.retransformEdge(Edge.LEFT));
		assertEquals(Edge.LEFT, Rotation.R270.retransformEdge(Edge.TOP));
		assertEquals(Edge.TOP, Rotation.R270.retransformEdge(Edge.RIGHT));
		assertEquals(Edge.TOP, Rotation.MX.retransformEdge(Edge.BOTTOM));
		assertEquals(Edge.LEFT, Rotation.MX.retransformEdge(Edge.LEFT));
		assertEquals(Edge.BOTTOM, Rotation.MX.retransformEdge(Edge.TOP));
		assertEquals(Edge.RIGHT, Rotation.MX.retransformEdge(Edge.RIGHT));
		assertEquals(Edge.BOTTOM, Rotation.MY.retransformEdge(Edge.BOTTOM));
		assertEquals(Edge.RIGHT, Rotation.MY.retransformEdge(Edge.LEFT));
		assertEquals(Edge.TOP, Rotation.MY.retransformEdge(Edge.TOP));
		assertEquals(Edge.LEFT, Rotation.MY.retransformEdge(Edge.RIGHT));
		assertEquals(Edge.LEFT, Rotation.MXR90.retransformEdge(Edge.BOTTOM));
		assertEquals(Edge.BOTTOM, Rotation.MXR90.retransformEdge(Edge.LEFT));
		assertEquals(Edge.RIGHT, Rotation.MXR90.retransformEdge(Edge.TOP));
		assertEquals(Edge.TOP, Rotation.MXR90.retransformEdge(Edge.RIGHT));
		assertEquals(Edge.RIGHT, Rotation.MYR90.retransformEdge(Edge.BOTTOM));
		assertEquals(Edge.TOP, Rotation.MYR90.retransformEdge(Edge.LEFT));
		assertEquals(Edge.LEFT, Rotation.MYR90.retransformEdge(Edge.TOP));
		assertEquals(Edge.BOTTOM, Rotation.MYR90.retransformEdge(Edge.RIGHT));
	}

	@Test
	public void testGetOrgLocation() {
		// Every call passes the same 3000, so these cases show no effect of that argument. Within
		// them, the result changes only with the orientation and with whether the edge is TOP or
		// BOTTOM versus LEFT or RIGHT.
		Point org = new Point(1000, 2000);
		Size sz = new Size(10000, 20000);
		// For TOP and BOTTOM the expected value is 2000 or 10000 − 2000 = 8000. For LEFT and RIGHT
		// it is 1000 or 20000 − 1000 = 19000. R0 takes the unsubtracted value in both cases.
		assertEquals(2000, Rotation.R0.getOrgLocation(org, 3000, Edge.BOTTOM, sz));
		assertEquals(1000, Rotation.R0.getOrgLocation(org, 3000, Edge.LEFT, sz));
		assertEquals(2000, Rotation.R0.getOrgLocation(org, 3000, Edge.TOP, sz));
		assertEquals(1000, Rotation.R0.getOrgLocation(org, 3000, Edge.RIGHT, sz));
		// R90 and MY subtract only for TOP and BOTTOM. R180 and MYR90 subtract for both kinds of
		// edge. R270 and MX subtract only for LEFT and RIGHT. MXR90 matches R0.
		assertEquals(8000, Rotation.R90.getOrgLocation(org, 3000, Edge.BOTTOM, sz));
		assertEquals(1000, Rotation.R90.getOrgLocation(org, 3000, Edge.LEFT, sz));
		assertEquals(8000, Rotation.R90.getOrgLocation(org, 3000, Edge.TOP, sz));
		assertEquals(1000, Rotation.R90.getOrgLocation(org, 3000, Edge.RIGHT, sz));
		assertEquals(8000, Rotation.R180.getOrgLocation(org, 3000, Edge.BOTTOM, sz));
		assertEquals(19000, Rotation.R180.getOrgLocation(org, 3000, Edge.LEFT, sz));
		assertEquals(8000, Rotation.R180.getOrgLocation(org, 3000, Edge.TOP, sz));
		assertEquals(19000, Rotation.R180.getOrgLocation(org, 3000, Edge.RIGHT, sz));
		assertEquals(2000, Rotation.R270.getOrgLocation(org, 3000, Edge.BOTTOM, sz));
		assertEquals(19000, Rotation.R270.getOrgLocation(org, 3000, Edge.LEFT, sz));
		assertEquals(2000, Rotation.R270.getOrgLocation(org, 3000, Edge.TOP, sz));
		assertEquals(19000, Rotation.R270.getOrgLocation(org, 3000, Edge.RIGHT, sz));
		assertEquals(2000, Rotation.MX.getOrgLocation(org, 3000, Edge.BOTTOM, sz));
		assertEquals(19000, Rotation.MX.getOrgLocation(org, 3000, Edge.LEFT, sz));
		assertEquals(2000, Rotation.MX.getOrgLocation(org, 3000, Edge.TOP, sz));
		assertEquals(19000, Rotation.MX.getOrgLocation(org, 3000, Edge.RIGHT, sz));
		assertEquals(8000, Rotation.MY.getOrgLocation(org, 3000, Edge.BOTTOM, sz));
		assertEquals(1000, Rotation.MY.getOrgLocation(org, 3000, Edge.LEFT, sz));
		assertEquals(8000, Rotation.MY.getOrgLocation(org, 3000, Edge.TOP, sz));
		assertEquals(1000, Rotation.MY.getOrgLocation(org, 3000, Edge.RIGHT, sz));
		assertEquals(2000, Rotation.MXR90.getOrgLocation(org, 3000, Edge.BOTTOM, sz));
		assertEquals(1000, Rotation.MXR90.getOrgLocation(org, 3000, Edge.LEFT, sz));
		assertEquals(2000, Rotation.MXR90.getOrgLocation(org, 3000, Edge.TOP, sz));
		assertEquals(1000, Rotation.MXR90.getOrgLocation(org, 3000, Edge.RIGHT, sz));
		assertEquals(8000, Rotation.MYR90.getOrgLocation(org, 3000, Edge.BOTTOM, sz));
		assertEquals(19000, Rotation.MYR90.getOrgLocation(org, 3000, Edge.LEFT, sz));
		assertEquals(8000, Rotation.MYR90.getOrgLocation(org, 3000, Edge.TOP, sz));
		assertEquals(19000, Rotation.MYR90.getOrgLocation(org, 3000, Edge.RIGHT, sz));
	}

	@Test
	public void testInverse() {
		// R90 and R270 are each other's inverse. Every other tested orientation, mirrors included,
		// is its own inverse, which agrees with the retransformEdge cases.
		assertEquals(Rotation.R0, Rotation.R0.inverse());
		assertEquals(Rotation.R270, Rotation.R90.inverse());
		assertEquals(Rotation.R180, Rotation.R180.inverse());
		assertEquals(Rotation.R90, Rotation.R270.inverse());
		assertEquals(Rotation.MX, Rotation.MX.inverse());
		assertEquals(Rotation.MY, Rotation.MY.inverse());
		assertEquals(Rotation.MXR90, Rotation.MXR90.inverse());
		assertEquals(Rotation.MYR90, Rotation.MYR90.inverse());
		String a = "abc123";
		Pattern p = Pattern.compile("([a-z]+)(\\d+)");
		Matcher m = p.matcher(a);
		if (m.matches()) {
			System.err.println(m.group(1));
			System.err.println(m.group(2));
		} else {
			System.out.println("RotationTest.testInverse()");
		}
	}
}

/*
 * Turns one routed wire into a closed outline, returned as a flat array of alternating x and y
 * values. execute reads the route and picks the source and destination positions by the route's
 * indices. It then hands them to makeVerticalPoints or makeHorizontalPoints, mirrors the result
 * for top or right edges, and shifts every point by the optional offsets. removeRedundantPoints
 * reduces the raw outline to its corners.
 */
package com.lansabex.tools.mc.layout.function;

import com.lansabex.tools.mc.geom.Edge;
import com.lansabex.tools.mc.layout.LayoutGenerator;
import com.lansabex.tools.mc.layout.route.RouteModel;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.math.BigDecimal;
import java.util.List;

public class GetPoints extends AbstractLayoutFunction {

	public GetPoints(String fName, LayoutGenerator owner) {
		super(fName, owner);
	}

	@Override
	public Object execute(List<TemplateModel> arguments) throws TemplateModelException {
		RouteModel routeInfo = unwrap(arguments, 0, RouteModel.class);
		List<BigDecimal> src = unwrap(arguments, 1, List.class);
		List<BigDecimal> dest = unwrap(arguments, 2, List.class);
		BigDecimal interSpacing = unwrap(arguments, 3, BigDecimal.class);
		BigDecimal length = unwrap(arguments, 4, BigDecimal.class);
		BigDecimal signalSpacing = unwrap(arguments, 5, BigDecimal.class);
		BigDecimal signalWidth = unwrap(arguments, 6, BigDecimal.class);
		Edge edge = unwrap(arguments, 7, Edge.class);

		Number xOffset = unwrap(arguments, 8, Number.class, BigDecimal.ZERO);
		Number yOffset = unwrap(arguments, 9, Number.class, BigDecimal.ZERO);
		// Each separation step past the first moves the jog back by one signal pitch. For spacing
		// 2, width 4 and separation 3, the offset is (2+4)*2 = 12.
		int sep = routeInfo.getSeperation();
		BigDecimal offset = BigDecimal.ZERO;
		if (sep > 1) {
			offset = signalSpacing.add(signalWidth).multiply(BigDecimal.valueOf(sep - 1));
		}

		BigDecimal srcPos = src.get(routeInfo.getSrcIndex());
		BigDecimal destPos = dest.get(routeInfo.getDestIndex());
		BigDecimal[] points;
		switch (edge) {
		case BOTTOM:
			points = makeVerticalPoints(length, signalSpacing, signalWidth, interSpacing, offset, srcPos, destPos);
			break;

		case LEFT:
			points = makeHorizontalPoints(length, signalSpacing, signalWidth, interSpacing, offset, srcPos, destPos);
			break;

		case TOP:
			// The eleventh argument is read only for top and right edges, where it is the extent
			// that the outline is mirrored against.
			BigDecimal height = unwrap(arguments, 10, BigDecimal.class);
			points = makeVerticalPoints(length, signalSpacing, signalWidth, interSpacing, offset, srcPos, destPos);
			// Odd indices hold y values, so each y becomes height minus y.
			for (int i = 1; i < points.length; i += 2) {
				points[i] = height.subtract(points[i]);
			}
			break;

		case RIGHT:
			BigDecimal width = unwrap(arguments, 10, BigDecimal.class);
			points = makeHorizontalPoints(length, signalSpacing, signalWidth, interSpacing, offset, srcPos, destPos);
			// Even indices hold x values, so each x becomes width minus x.
			for (int i = 0; i < points.length; i += 2) {
				points[i] = width.subtract(points[i]);
			}
			break;

		default:
			throw new IllegalArgumentException("This function only accepts edge BOTTOM, TOP, LEFT, RIGHT");
		}
		// Offsets are added after mirroring, so they move the final outline.
		for (int i = 0; i < points.length; i += 2) {
			points[i] = points[i].add(toBigDecimal(xOffset));
			points[i + 1] = points[i + 1].add(toBigDecimal(yOffset));
		}
		return points;
	}

	private static BigDecimal[] makeVerticalPoints(BigDecimal length, BigDecimal signalSpacing, BigDecimal signalWidth, BigDecimal interSpacing, BigDecimal offset, BigDecimal srcPos, BigDecimal destPos) {
		// The jog band runs from y1 to y2, ending interSpacing plus offset below length. For
		// length 100, interSpacing 10, offset 0 and width 4, y2 is 90 and y1 is 86.
		BigDecimal y3 = length;
		BigDecimal y2 = length.subtract(interSpacing).subtract(offset);
		BigDecimal y1 = y2.subtract(signalWidth);
		BigDecimal y0 = BigDecimal.ZERO;
		BigDecimal halfWidth = signalWidth.divide(BigDecimal.valueOf(2L));
		BigDecimal x0 = destPos.subtract(halfWidth);
		BigDecimal x1 = srcPos.min(destPos).subtract(halfWidth);
		BigDecimal x2 = srcPos.subtract(halfWidth);
		BigDecimal x3 = srcPos.add(halfWidth);
		BigDecimal x4 = srcPos.max(destPos).add(halfWidth);
		BigDecimal x5 = destPos.add(halfWidth);
		// The sequence goes up the destination side to the jog, across to the source column and up
		// to length, then back down the far side to the start.
		BigDecimal[] points = { x0, y0, x0, y1, x1, y1, x1, y2, x2, y2, x2, y3, x3, y3, x3, y2, x4, y2, x4, y1, x5, y1, x5, y0, x0, y0 };
		points = removeRedundantPoints(points);
		return points;
	}

	/**
	 * Same outline as the vertical case, with x and y swapped.
	 */
	private static BigDecimal[] makeHorizontalPoints(BigDecimal length, BigDecimal signalSpacing, BigDecimal signalWidth, BigDecimal interSpacing, BigDecimal offset, BigDecimal srcPos, BigDecimal destPos) {
		BigDecimal x3 = length;
		BigDecimal x2 = length.subtract(interSpacing).subtract(offset);
		BigDecimal x1 = x2.subtract(signalWidth);
		BigDecimal x0 = BigDecimal.ZERO;
		BigDecimal halfWidth = signalWidth.divide(BigDecimal.valueOf(2));
		BigDecimal y0 = destPos.subtract(halfWidth);
		BigDecimal y1 = srcPos.min(destPos).subtract(halfWidth);
		BigDecimal y2 = srcPos.subtract(halfWidth);
		BigDecimal y3 = srcPos.add(halfWidth);
		BigDecimal y4 = srcPos.max(destPos).add(halfWidth);
		BigDecimal y5 = destPos.add(halfWidth);
		BigDecimal[] points = { x0, y0, x1, y0, x1, y1, x2, y1, x2, y2, x3, y2, x3, y3, x2, y3, x2, y4, x1, y4, x1, y5, x0, y5, x0, y0 };
		points = removeRedundantPoints(points);
		return points;
	}

	// Keeps only the corner points of the outline and closes it with the first point.
	private static BigDecimal[] removeRedundantPoints(BigDecimal[] points) {
		int outIndex = 2;
		BigDecimal curX = points[0];
		BigDecimal curY = points[1];
		BigDecimal[] buffer = new BigDecimal[points.length];
		buffer[0] = curX;
		buffer[1] = curY;
		// When a point differs from the last kept point in both x and y, the point before it is a
		// corner and is kept. With source equal to destination, the thirteen points shrink to
		// (x0,0), (x0,L), (x3,L), (x3,0).
		for (int i = 4; i < points.length; i += 2) {
			if (points[i].compareTo(curX) != 0 && points[i + 1].compareTo(curY) != 0) {
				curX = points[i - 2];
				curY = points[i + 1 - 2];
				buffer[outIndex] = curX;
				buffer[outIndex + 1] = curY;
				outIndex += 2;
			}
		}
		// The first point is repeated to close the outline, and the array is trimmed to its used
		// length.
		buffer[outIndex] = buffer[0];
		buffer[outIndex + 1] = buffer[1];
		BigDecimal[] trimmed = new BigDecimal[outIndex + 2];
		System.arraycopy(buffer, 0, trimmed, 0, trimmed.length);
		return trimmed;
	}
}

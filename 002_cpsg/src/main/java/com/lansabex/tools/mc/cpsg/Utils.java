package com.lansabex.tools.mc.cpsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Utils {
	
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
	
	// direction of the wires that leave a pin of the edge
	public static String getDirection(String edge) {
		if (edge.equals("left") || edge.equals("right")) {
			return "horizontal";
		}
		return "vertical";
	}
	
	public static String getOppositeEdge(String edge) {
		if (edge.equals("left"))		{ return "right"; }
		else if (edge.equals("right"))	{ return "left"; }
		else if (edge.equals("top"))	{ return "bottom"; }
		else if (edge.equals("bottom"))	{ return "top"; }
		return edge;
	}
	
	// edge of the symbol which lies on the given edge of an instance placed with orient
	public static String invTransformEdge(String edge, String orient) {
		boolean horizontal = edge.equals("left") || edge.equals("right");
		boolean vertical = edge.equals("top") || edge.equals("bottom");
		if ((horizontal && (orient.equals("MY") || orient.equals("R180"))) || (vertical && (orient.equals("MX") || orient.equals("R180")))) {
			return getOppositeEdge(edge);
		}
		return edge;
	}
	
	// pin names, comma separated (e.g. A0,A1,A2), as one bus pin name (A<0:2>)
	public static String toPinBus(String pinNames) {
		String[] names = pinNames.split(",");
		if (names.length == 1) {
			return pinNames;
		}
		String baseName = new Entry(names[0]).getBaseName();
		List<Integer> indexes = new ArrayList<>();
		boolean range = true;
		for (String name : names) {
			Entry entry = new Entry(name);
			if (entry.getIndex() < 0 || ! entry.getBaseName().equals(baseName)) {
				return pinNames;
			}
			if (indexes.size() > 1 && entry.getIndex() - indexes.get(indexes.size()-1) != indexes.get(1) - indexes.get(0)) {
				range = false;
			}
			indexes.add(entry.getIndex());
		}
		if (range && Math.abs(indexes.get(1) - indexes.get(0)) == 1) {
			return baseName + "<" + indexes.get(0) + ":" + indexes.get(indexes.size()-1) + ">";
		}
		String str = indexes.toString().replace(" ", "");
		return baseName + "<" + str.substring(1, str.length()-1) + ">";
	}
	
	// whether [a, b] overlaps one of the segments (x = lower end, y = upper end)
	public static boolean overlap(float a, float b, List<Point> segments) {
		for (Point segment : segments) {
			if (Math.min(a, b) <= segment.getY() && Math.max(a, b) >= segment.getX()) {
				return true;
			}
		}
		return false;
	}
	
	// nodes X of the edges "X,node" of the graph
	public static List<String> getEnterNode(String node, Map<String, Integer> graph) {
		List<String> nodes = new ArrayList<>();
		for (String key : graph.keySet()) {
			String[] pair = key.split(",");
			if (pair[1].equals(node)) {
				nodes.add(pair[0]);
			}
		}
		return nodes;
	}
	
	// nodes Y of the edges "node,Y" of the graph
	public static List<String> getExitNode(String node, Map<String, Integer> graph) {
		List<String> nodes = new ArrayList<>();
		for (String key : graph.keySet()) {
			String[] pair = key.split(",");
			if (pair[0].equals(node)) {
				nodes.add(pair[1]);
			}
		}
		return nodes;
	}
	
	// by base name, then by index
	public static int comparePinName(String pinName1, String pinName2) {
		Entry entry1 = new Entry(pinName1);
		Entry entry2 = new Entry(pinName2);
		int cmp = entry1.getBaseName().compareTo(entry2.getBaseName());
		if (cmp != 0) {
			return cmp;
		}
		return Integer.compare(entry1.getIndex(), entry2.getIndex());
	}
}

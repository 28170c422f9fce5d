/*
 * Integer interval with end strictly greater than begin, compared by value.
 */
package com.lansabex.tools.mc.geom;

public class LineSegment {

	private int begin;
	private int end;
	
	public LineSegment(int begin, int end){
		this.begin = begin;
		this.end = end;
		ensureOrder();
	}
	
	private void ensureOrder(){
		// An equal begin and end also fails, so zero-length segments cannot be built.
		if(end <= begin){
			throw new IllegalArgumentException("The min value "+begin+" cannot greater than max value "+end);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LineSegment) {
			LineSegment i = (LineSegment) obj;
			if(begin == i.begin &&
				end == i.end){
				return true;
			}else{
				return false;
			}
		} else {
			return super.equals(obj);
		}
	}
	
	
	@Override
	public int hashCode() {
		long bits = begin;
        // The int product end*31 may wrap before it widens to long, and bits>>32 then carries only
        // sign bits.
        bits ^= end * 31;
        return (((int) bits) ^ ((int) (bits >> 32)));
	}

	
	public int begin(){
		return begin;
	}
	
	public int end(){
		return end;
	}
	
	public int center(){
		// Integer division truncates toward zero, e.g. [3, 6] gives 4.
		return (begin + end)/2;
	}
	
	@Override
	public String toString() {
		return "["+begin+", "+end+"]";
	}
	
}

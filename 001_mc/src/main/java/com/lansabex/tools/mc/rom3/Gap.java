package com.lansabex.tools.mc.rom3;

/**
 * A gap of <code>space</code> database units put before the cell columns (xgap)
 * or rows (ygap) whose index i satisfies (i - start) % cycle == 0; the index past
 * the last cell takes it only if <code>last</code> is set. Gaps sort by priority,
 * the lowest first.
 */
public class Gap implements Comparable<Gap> {
	private Integer space;
	private int start;
	private boolean last;
	private int cycle;
	private int priority;

	public Integer getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public boolean getLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int compareTo(Gap o) {
		return (priority < o.priority) ? -1 : ((priority == o.priority) ? 0 : 1);
	}
}

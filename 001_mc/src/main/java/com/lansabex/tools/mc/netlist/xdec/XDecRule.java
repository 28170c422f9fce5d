package com.lansabex.tools.mc.netlist.xdec;

import com.lansabex.tools.mc.netlist.exception.XDecIndexOutOfBoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule tying an address pin to a periodic run of cells: connectionNumber consecutive cells
 * from startIndex, repeated every cycleLength cells. A cycleLength of 0 means the run is not
 * repeated.
 */
public class XDecRule {

    /** Destination pin name. */
    private String xdecPin;

    /** Source pin name. */
    private String addressPin;

    /** Start index. */
    private int startIndex;

    /** Number of continuous cells connected by address pin. */
    private int connectionNumber;

    /** Period. */
    private int cycleLength;

    /**
     * Constructor.
     * 
     * @param xdecPin Destination pin.
     * @param addressPin Source pin.
     * @param startIndex The start index.
     * @param connectionNumber Number of continuous cells connected by address pin.
     * @param cycleLength Period.
     * @throws XDecOutOfConnectionNumberException If out of connection number occurs.
     */
    public XDecRule(String xdecPin, String addressPin, int startIndex,
            int connectionNumber, int cycleLength)
                    throws XDecOutOfConnectionNumberException {
        this.xdecPin = xdecPin;
        this.addressPin = addressPin;
        this.startIndex = startIndex;
        this.connectionNumber = connectionNumber;
        this.cycleLength = cycleLength;
        // Runs after every field is set, so no rule with more connections than its cycle length is
        // ever constructed. setCycleLength does not repeat this check.
        valiadate();
    }

    /**
     * Validates consistency.
     * 
     * @throws XDecOutOfConnectionNumberException If out of connection number occurs.
     */
    private void valiadate() throws XDecOutOfConnectionNumberException {
        if (connectionNumber > cycleLength) {
            throw new XDecOutOfConnectionNumberException("Number of connection is "
                    + connectionNumber + " but cycle"
                    + " length is " + cycleLength);
        }
    }

    /**
     * Checks rule validation.
     * 
     * @param index Index to check
     * @return TRUE if validated, otherwise FALSE is returned.
     */
    public final boolean check(int index) {
        // A zero cycle skips the modulo to avoid division by zero, and an index below start stays
        // negative so it fails the test below. Example: start 2, connections 3, cycle 8: index 11
        // gives (11 - 2) % 8 = 1, true; index 13 gives 3, false.
        int number = cycleLength == 0 || index < startIndex ? index - startIndex : (index - startIndex) % cycleLength;
        if (number >= 0 && number < connectionNumber) {
            return true;
        }
        return false;
    }

    /**
     * Create a list of indexes according to elemSize (memory size).
     * 
     * @param elementSize The memory size.
     * @return The index list.
     * @throws XDecIndexOutOfBoundException If any problem occurred.
     * @throws XDecOutOfConnectionNumberException If any problem occurred.
     */
    public final List<Integer> listIndex(int elementSize)
            throws XDecIndexOutOfBoundException, XDecOutOfConnectionNumberException {
        // A start at or past the element count could list no index, so it is rejected.
        if (elementSize <= startIndex) {
            throw new XDecIndexOutOfBoundException("Index is " + startIndex
                    + " but max cell index is " + elementSize);
        }
        List<Integer> list = new ArrayList<Integer>();
        int index = startIndex;
        do {
            for (int i = 0; i < connectionNumber; i++) {
                // Stops at the last cell even in the middle of a run. Example: size 10, start 8,
                // connections 3 gives 8 and 9.
                if (index + i >= elementSize) {
                    return list;
                }
                list.add(index + i);
            }
            // With a zero cycle only the first run is listed, and the loop cannot spin forever.
            if (cycleLength == 0) {
                break;
            }
            index += cycleLength;
        } while (index < elementSize);
        return list;
    }

    /**
     * Returns pin name of xdec (destination pin). 
     * 
     * @return Pin name of xdec (destination pin).
     */
    public final String getXdecPin() {
        return xdecPin;
    }

    /**
     * Returns addressPin (source pin).
     * 
     * @return Pin name of address bus (source pin).
     */
    public final String getAddressPin() {
        return addressPin;
    }

    public final int getStartIndex() {
        return startIndex;
    }

    public final int getConnectionNumber() {
        return connectionNumber;
    }

    public final int getCycleLength() {
        return cycleLength;
    }


    public final void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    /**
     * To string.
     * 
     * @return String as "[xdecPin:addressPin]"
     */
    @Override
    public final String toString() {
        return "[" + xdecPin + ":" + addressPin + "]";
    }
}

package com.lansabex.tools.mc.util.interpolation;

import java.math.BigDecimal;

/**
 * Holds s1, s2, l and m. Equality compares the numeric values, so scale is ignored and 1.0 equals
 * 1.00.
 */
public class InterpParam
{
    private BigDecimal s1;
    private BigDecimal s2;
    // parameter l
    private BigDecimal l;
    // parameter m
    private int m;

    // getter and setter
    /**
     * @return the s1
     */
    public BigDecimal getS1()
    {
        return s1;
    }

    /**
     * @param s1 the s1 to set
     */
    public void setS1(BigDecimal s1)
    {
        this.s1 = s1;
    }

    /**
     * @return the s2
     */
    public BigDecimal getS2()
    {
        return s2;
    }

    /**
     * @param s2 the s2 to set
     */
    public void setS2(BigDecimal s2)
    {
        this.s2 = s2;
    }

    /**
     * @return the l
     */
    public BigDecimal getL()
    {
        return l;
    }

    /**
     * @param l the l to set
     */
    public void setL(BigDecimal l)
    {
        this.l = l;
    }

    /**
     * @return the m
     */
    public int getM()
    {
        return m;
    }

    /**
     * @param m the m to set
     */
    public void setM(int m)
    {
        this.m = m;
    }

    // constructor
    public InterpParam(BigDecimal s1, BigDecimal s2, BigDecimal l, int m)
    {
        this.s1 = s1;
        this.s2 = s2;
        this.l = l;
        this.m = m;
    }

    // override compare function for comparing two objects
    @Override
    public boolean equals(Object obj)
    {
        // Every BigDecimal field must be non-null, or the compareTo calls below throw.
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof InterpParam))
        {
            return false;
        }

        BigDecimal s1 = this.s1;
        BigDecimal s2 = this.s2;
        BigDecimal l = this.l;
        Integer m = new Integer(this.m);
        
        InterpParam newObj = (InterpParam)obj;
        
        if (s1.compareTo(newObj.s1) == 0
                && s2.compareTo(newObj.s2) == 0
                && l.compareTo(newObj.l) == 0
                && m.compareTo(newObj.m) == 0)
        {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Values equal by compareTo convert to the same double, so equal objects always get the
        // same hash.
        int result = 17;
        result = 31 * result + m;
        result = 31 * result + Double.valueOf(s1.doubleValue()).hashCode();
        result = 31 * result + Double.valueOf(s2.doubleValue()).hashCode();
        result = 31 * result + Double.valueOf(l.doubleValue()).hashCode();
        return result;
    }
}

/*
 * Holds a two-dimensional point as BigDecimal x and y, plus an optional value and an optional
 * double array key. Each constructor fills only the fields it takes and leaves the rest null. The
 * key array is stored and returned as the same reference, so every holder sees changes made to it.
 */
package com.lansabex.tools.mc.util.interpolation;

import java.math.BigDecimal;

public class InterpPoint2D
{
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    double[] key;
    private BigDecimal x;
    private BigDecimal y;
    private BigDecimal value;

    public double[] getKey()
    {
        return key;
    }

    public BigDecimal getX()
    {
        return x;
    }

    public BigDecimal getY()
    {
        return y;
    }
    
    public BigDecimal getValue()
    {
        return value;
    }

    public void setKey(double[] key)
    {
        this.key = key;
    }

    public void setX(BigDecimal x)
    {
        this.x = x;
    }

    public void setY(BigDecimal y)
    {
        this.y = y;
    }
    
    public void setValue(BigDecimal value)
    {
        this.value = value;
    }

    public InterpPoint2D(BigDecimal x, BigDecimal y)
    {
        this.x = x;
        this.y = y;
    }
    
    public InterpPoint2D(BigDecimal x, BigDecimal y, BigDecimal value)
    {
        this.x = x;
        this.y = y;
        this.value = value;
    }

    public InterpPoint2D(double[] key, BigDecimal x, BigDecimal y)
    {
        this.key = key;
        this.x = x;
        this.y = y;
    }

    public InterpPoint2D(double[] key, BigDecimal x, BigDecimal y, BigDecimal value)
    {
        this.key = key;
        this.x = x;
        this.y = y;
        this.value = value;
    }
}

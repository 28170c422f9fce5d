/*
 * Pairs a list of dependency names with a sequence of values. Both are set by the constructor and
 * can be replaced by the setters, and neither is copied or checked, so either may be null.
 */
package com.lansabex.tools.mc.util.interpolation;

import com.lansabex.tools.mc.template.ModifiableSequence;

import java.util.List;

public class InterpOutput
{
    private List<String> dependList;
    private ModifiableSequence valueSequence;

    public List<String> getDependList()
    {
        return dependList;
    }

    public void setDependList(List<String> dependList)
    {
        this.dependList = dependList;
    }

    public ModifiableSequence getValueSequence()
    {
        return valueSequence;
    }

    public void setValueSequence(ModifiableSequence arrayList)
    {
        this.valueSequence = arrayList;
    }

    public InterpOutput(List<String> dependList, ModifiableSequence valueSequence)
    {
        this.dependList = dependList;
        this.valueSequence = valueSequence;
    }

}

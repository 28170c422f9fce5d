/*
 * Template function that concatenates two template sequences into a new Java list. Both arguments
 * are read as raw template models rather than unwrapped, so each must already be a
 * TemplateSequenceModel. The elements are copied in order, first from one sequence and then from
 * the other.
 */
package com.lansabex.tools.mc.fm;

import com.lansabex.tools.mc.main.Main;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateSequenceModel;

import java.util.ArrayList;
import java.util.List;

public class ListConcat extends AbstractFunction {

    public ListConcat(final Main main, final String fName) {
        super(main, fName);
    }

    @Override
    public Object execute(final List<TemplateModel> arguments) throws TemplateModelException {
        // A null entry or a non-sequence raises a TemplateModelException that says which input,
        // seq1 or seq2, failed.
        Object obj1 = arguments.get(0);
        if (obj1 == null) {
            throw new TemplateModelException("Input seq1 is null");
        }
        if (!(obj1 instanceof TemplateSequenceModel)) {
            throw new TemplateModelException("Input seq1 is not sequence");
        }
        TemplateSequenceModel seq1 = (TemplateSequenceModel) obj1;

        Object obj2 = arguments.get(1);
        if (obj2 == null) {
            throw new TemplateModelException("Input seq2 is null");
        }
        if (!(obj2 instanceof TemplateSequenceModel)) {
            throw new TemplateModelException("Input seq2 is not sequence");
        }
        TemplateSequenceModel seq2 = (TemplateSequenceModel) obj2;

        // Elements stay template models and keep their order, seq1 first: [a, b] and [c] give [a,
        // b, c]. The inputs are only read.
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < seq1.size(); ++i) {
            list.add(seq1.get(i));
        }
        for (int i = 0; i < seq2.size(); ++i) {
            list.add(seq2.get(i));
        }
        return list;
    }
}

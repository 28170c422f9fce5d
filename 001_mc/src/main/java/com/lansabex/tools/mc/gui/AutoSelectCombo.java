/*
 * Keeps an SWT Combo pinned to one of its listed items while still letting the user type into it.
 * A modify listener finds the first item that begins with the typed text and remembers its index,
 * or clears the text when nothing matches. A focus listener then writes the remembered item back
 * into the field when focus leaves. The listeners share the index and the guard flag, and a JFace
 * proposal popup offers filtered suggestions from the same list.
 */
package com.lansabex.tools.mc.gui;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

public class AutoSelectCombo {
    private final Combo combo;

    /**
     * Index of the last item matched by prefix; it is 0 when nothing matched, so losing focus
     * falls back to the first item.
     */
    private int index = 0;

    /**
     * True while this class itself changes the text, so the modify event that change raises is
     * ignored instead of processed again.
     */
    private boolean programmaticallyChanging;

    private final SimpleContentProposalProvider scpProvider = new SimpleContentProposalProvider(
            new String[0]);

    private final FocusListener fListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            // With no items, index 0 is out of range and the typed text is left as it is.
            if (index < combo.getItemCount()) {
                combo.select(index);
                combo.setText(combo.getItem(index));
            }
        }
    };

    private final ModifyListener mListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            if (!programmaticallyChanging) {
                // Example: with items alpha, beta, betamax, typing bet gives 1, while typing x
                // gives -1, which clears the field and resets the index to 0.
                int curIndex = indexOfClosestMatch(combo.getText());
                switch (curIndex) {
                case -1:
                    index = 0;
                    // setText raises this listener again; the flag turns that nested call into a
                    // no-op.
                    programmaticallyChanging = true;
                    combo.setText("");
                    programmaticallyChanging = false;
                    break;
                default:
                    programmaticallyChanging = true;
                    index = curIndex;
                    programmaticallyChanging = false;
                    break;
                }
            }
        }
    };

    public AutoSelectCombo(Combo cb, String[] list) {
        this.combo = cb;
        combo.removeModifyListener(mListener);
        combo.removeFocusListener(fListener);
        programmaticallyChanging = false;
        combo.setItems(list);
        if (list.length > 0) {
            combo.select(0);
        }

        combo.addModifyListener(mListener);
        combo.addFocusListener(fListener);
        setAutoCompletion(list);
    }

    public AutoSelectCombo(Combo cb, String[] list, String typeCombo) {
        this.combo = cb;
        combo.removeModifyListener(mListener);
        combo.removeFocusListener(fListener);
        programmaticallyChanging = false;
        // A COCombo also files each entry under typeCombo with its text as the value, so the entry
        // can later be chosen by option and value.
        if (combo instanceof COCombo) {
            ((COCombo) combo).setItems(list, typeCombo);
        } else {
            combo.setItems(list);
        }

        if (list.length > 0) {
            combo.select(0);
        }

        combo.addModifyListener(mListener);
        combo.addFocusListener(fListener);
        setAutoCompletion(list);
    }

    private int indexOfClosestMatch(String text) {
        int index = -1;
        if (text == null || text.equals(""))
            return index;
        String items[] = combo.getItems();
        for (int i = 0; i < items.length; i++) {
            // The first prefix match in list order wins, and the test is case sensitive.
            if (items[i].startsWith(text)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void setAutoCompletion(String[] list) {
        ContentProposalAdapter adapter = null;

        scpProvider.setProposals(list);
        scpProvider.setFiltering(true);
        // With a null key stroke and null activation characters, typed alphanumeric characters
        // open the popup; REPLACE swaps the whole field text for the chosen proposal.
        adapter = new ContentProposalAdapter(combo,
                new ComboContentAdapter(), scpProvider, null, null);
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    }
}

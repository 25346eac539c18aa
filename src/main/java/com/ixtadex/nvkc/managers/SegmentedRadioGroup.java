package com.ixtadex.nvkc.managers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The segmented control of the search screen: a horizontal RadioGroup whose children are the
 * search sources, in the order of ResultsFragment's SEARCH_ constants.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor. Without it the control cannot be
     * declared in XML.
     */
    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

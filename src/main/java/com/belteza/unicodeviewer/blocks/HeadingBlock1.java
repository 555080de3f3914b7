/*
 * Pairs the heading1 layout id with a binder that leaves all row setup to
 * TextScaleApplier.applyFontScale.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.d.TextScaleApplier;

public class HeadingBlock1 extends RowBuilder {

	@Override
	public int getLayoutId() {
		return ResourceIds.BlockType.heading1;
	}

	@Override
	public void bindRow(Activity context, ViewElement viewElement, ViewGroup container, View row) {

        // All four arguments go through unchanged, and this class reads none of them itself.
        TextScaleApplier.applyFontScale(context, viewElement, container, row);
    }


}

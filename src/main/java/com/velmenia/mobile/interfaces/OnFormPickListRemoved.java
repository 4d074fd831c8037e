/*
 * Callback receiving the FormField whose pick list was removed.
 */
package com.velmenia.mobile.interfaces;

import com.velmenia.mobile.models.FormField;

public interface OnFormPickListRemoved {

    void onFormPickListRemoved(FormField formField);

}

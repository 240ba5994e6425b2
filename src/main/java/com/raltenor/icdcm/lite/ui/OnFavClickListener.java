/*
 * Receives a record's key and the star's state after a favourite toggle in the viewer.
 */
package com.raltenor.icdcm.lite.ui;

public interface OnFavClickListener
{
    public void onFavChecked(int ICDKey, boolean isChecked);
}

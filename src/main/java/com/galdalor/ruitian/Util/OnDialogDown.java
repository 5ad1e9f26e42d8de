/*
 * Callback interface that reports a dialog outcome as a channel and an id.
 */
package com.galdalor.ruitian.Util;

public interface OnDialogDown {
   void onDialogDown(int channel, int id);

}

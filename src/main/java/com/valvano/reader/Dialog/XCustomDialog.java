/*
 * Abstract dialog contract: show on a given Activity, then dismiss.
 */
package com.valvano.reader.Dialog;

import android.app.Activity;

public abstract class XCustomDialog {
    public abstract void showDialog(Activity act);
    public abstract void dismissDialog();
}

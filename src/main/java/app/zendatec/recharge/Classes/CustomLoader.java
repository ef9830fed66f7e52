/*
 * A full-screen dialog showing the custom_loader layout; because the back key can't dismiss it, it
 * stays up until the code that showed it calls cancel or dismiss.
 */
package app.zendatec.recharge.Classes;

import android.app.Dialog;
import android.content.Context;

import app.zendatec.recharge.R;

/**
 * A spinner over the screen while a request runs. It can't be cancelled by the user; the caller
 * cancels it when the reply comes.
 */
public class CustomLoader extends Dialog {

    public CustomLoader(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.custom_loader);
        setCancelable(false);
    }
}

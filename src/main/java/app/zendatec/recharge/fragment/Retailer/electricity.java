/*
 * Uses gasbill's form unchanged except for the ELECTRICITY operator filter and the heading; the
 * hint and the empty-number message keep gasbill's values.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Electricity bill payment: gasbill's form over the ELECTRICITY operators.
 */
public class electricity extends gasbill {

    @Override
    protected Cursor operatorCursor() {
        return operatorCursor("ELECTRICITY");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View form = super.onCreateView(inflater, container, savedInstanceState);
        // This runs after super.onCreateView, which assigns dashboard, so that call must come
        // first.
        dashboard.heading.setText("Electricity Bill");
        return form;
    }
}

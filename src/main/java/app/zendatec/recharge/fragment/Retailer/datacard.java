/*
 * Reuses gasbill's whole form and changes only the operator filter, the heading, the number hint
 * and the empty-number message.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Data card recharge: gasbill's form over the DATACARD operators.
 */
public class datacard extends gasbill {

    @Override
    protected Cursor operatorCursor() {
        return operatorCursor("DATACARD");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // gasbill builds the form and sets dashboard first, so the overrides below must come after
        // this call.
        View form = super.onCreateView(inflater, container, savedInstanceState);
        dashboard.heading.setText("Data Card");
        consumerNoField.setHint("Mobile Number");
        numberMessage = "Please enter mobile number.";
        return form;
    }
}

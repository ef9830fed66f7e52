package app.zendatec.recharge;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.fragment.APIuser.Dashboard_frag_api;
import app.zendatec.recharge.fragment.APIuser.operator_code;
import app.zendatec.recharge.fragment.Retailer.Dashboard_frag_retailer;
import app.zendatec.recharge.fragment.Retailer.complaint_list_retailer;
import app.zendatec.recharge.fragment.Retailer.frag_recharge_history_retailer;
import app.zendatec.recharge.fragment.Retailer.gasbill;
import app.zendatec.recharge.fragment.Retailer.operators_commission;
import app.zendatec.recharge.fragment.common.account_report_;
import app.zendatec.recharge.fragment.common.bank_details;
import app.zendatec.recharge.fragment.common.commisionRate;
import app.zendatec.recharge.fragment.others.Balance_transfer;
import app.zendatec.recharge.fragment.others.Dashboard_frag_other;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTest {
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void utilityLedgerPagesOnScroll() {
        Dashboard d = login(RETAILER, "ret123");
        for (int i = 0; i < 6; i++) {
            payGas(d, 0, "100");
        }
        click(d, R.id.ll_accreport);
        waitForPage(d, account_report_.class);
        click(d, R.id.utility);
        RecyclerView rv = d.findViewById(R.id.rv);
        waitFor(() -> count(rv) == 10);
        rv.scrollBy(0, 100000);
        waitFor(() -> count(rv) == 12);
        System.out.println(rows(rv));
    }

    // ---- helpers ----

    /** Pays a gas bill of the amount to the spinner's operator at that position, from the retailer home. */
    private static void payGas(Dashboard d, int operator, String amount) {
        waitForPage(d, Dashboard_frag_retailer.class);
        click(d, R.id.gas);
        waitForPage(d, gasbill.class);
        ((Spinner) d.findViewById(R.id.operator)).setSelection(operator);
        type(d, R.id.consmer_no, "5551234567");
        type(d, R.id.amount, amount);
        click(d, R.id.submit);
        waitForPage(d, Dashboard_frag_retailer.class);
    }

    private static void pickDate(Dashboard d, int id, LocalDate day) {
        click(d, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The texts of each row on screen, joined with " | ". */
    private static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rv.getChildAt(i);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                texts.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }
}

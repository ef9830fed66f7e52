/*
 * Shows bus results in a vertical RecyclerView backed by bus_list_adapter, with a filter icon that
 * opens a full-screen filter dialog. Tapping the dialog's root layout dismisses it. On creation it
 * replaces the default serif font, reads the stored user id, token and key from the "Mypreference"
 * shared preferences, and attaches a fresh adapter. A helper shows a message in a Snackbar with a
 * custom layout, anchored on the host Dashboard's cl view.
 */
package app.zendatec.recharge.fragment.Retailer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zendatec.recharge.Activity.Dashboard;
import app.zendatec.recharge.Classes.CustomLoader;
import app.zendatec.recharge.Classes.ReplaceFont;
import app.zendatec.recharge.R;
import app.zendatec.recharge.adapters.Retailer.bus_list_adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class bus_list extends Fragment {
    View rootView;
    Dashboard dashboard;
    CustomLoader loader;
    SharedPreferences preferences;
    String userId, tokenNumber, authKey;
    RecyclerView recyclerView;
    ImageView filterButton;
    LinearLayoutManager layoutManager;
    /**
     * A saved scroll state handed to the layout manager each time runAdapter attaches an adapter.
     */
    Parcelable recyclerState;
    ArrayList<HashMap<String, String>> busItems = new ArrayList<>();
    private AlertDialog dialog;
    private boolean loading = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bus_list, container, false);

        ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/Arial Narrow.ttf");

        recyclerView = rootView.findViewById(R.id.rv);
        filterButton = rootView.findViewById(R.id.filter);
        loader = new CustomLoader(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog = new AlertDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);

        // The getString calls below fall back to null when a key is absent. The key name
        // "authoKey" must match what was stored.
        preferences = getContext().getSharedPreferences("Mypreference", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
        tokenNumber = preferences.getString("tokenNumber", null);
        authKey = preferences.getString("authoKey", null);

        layoutManager = new LinearLayoutManager(getContext());

        // The layout manager has to be set first, because runAdapter calls getLayoutManager() to
        // restore the scroll state.
        recyclerView.setLayoutManager(layoutManager);
        runAdapter();

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        dialog.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return rootView;
    }

    private void ShowSnackbar(String msg) {
        // The Snackbar is made with empty text, and the built-in text view is hidden next so only
        // the custom view's message shows.
        Snackbar snackbar = Snackbar.make(dashboard.cl, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbar_layout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView text = (TextView) snackbar_layout.findViewById(R.id.snackbar_text);
        text.setVisibility(View.INVISIBLE);
        // Inflated with no parent, so the layout params on snackbar_custom's root are not applied.
        // addView at index 0 places it before the Snackbar's own children.
        View viewCustom = LayoutInflater.from(getContext()).inflate(R.layout.snackbar_custom, null);
        ImageView image = (ImageView) viewCustom.findViewById(R.id.image);
        TextView tv = (TextView) viewCustom.findViewById(R.id.tv);
        tv.setText(msg);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        snackbar_layout.setPadding(10, 0, 0, 0);
        snackbar_layout.addView(viewCustom, 0);
        snackbar.show();
    }

    private void runAdapter() {
        // A new adapter is built on every call and replaces any earlier one.
        final bus_list_adapter adapter = new bus_list_adapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
    }

    /**
     * A full-screen translucent dialog showing filter_dialog. Its fields are static, so they are
     * shared by all instances, and each new dialog overwrites rl with its own root layout.
     */
    public static class AlertDialog extends Dialog {
        public static TextView heading;
        public static EditText otp;
        public static RelativeLayout rl;
        public static Button ok, cancel;

        public AlertDialog(@NonNull Context context, int dialog_theme) {
            super(context, dialog_theme);
            setContentView(R.layout.filter_dialog);

            // The fragment attaches its dismiss listener to this layout right after building the
            // dialog.
            rl = findViewById(R.id.rl);
        }
    }
}

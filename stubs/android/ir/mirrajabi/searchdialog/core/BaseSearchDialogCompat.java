/*
 * Stand-in for the searchable-dialog library (ir.mirrajabi.searchdialog), which is not served
 * here: a dialog with a title, a search field and the list of the items' titles. Typing keeps
 * the items whose title contains the text (ignoring case); a tap hands the item and its position
 * in the shown list to the listener.
 */
package ir.mirrajabi.searchdialog.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseSearchDialogCompat<T extends Searchable> extends AppCompatDialog {

    private final List<T> shown = new ArrayList<>();

    protected BaseSearchDialogCompat(Context context, String title, String searchHint,
                                     ArrayList<T> items, SearchResultListener<T> listener) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        EditText search = new EditText(context);
        search.setHint(searchHint);
        search.setSingleLine(true);
        ListView list = new ListView(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(titleView);
        root.addView(search);
        root.addView(list);
        setContentView(root);

        Runnable filter = () -> {
            String text = search.getText().toString().toLowerCase(Locale.ROOT);
            shown.clear();
            adapter.clear();
            for (T item : items) {
                if (item.getTitle() != null && item.getTitle().toLowerCase(Locale.ROOT).contains(text)) {
                    shown.add(item);
                    adapter.add(item.getTitle());
                }
            }
        };
        filter.run();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.run();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) ->
                listener.onSelected(this, shown.get(position), position));
    }
}

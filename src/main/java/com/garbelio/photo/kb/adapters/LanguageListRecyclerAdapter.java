/*
 * Shows each entry of a string array as a row with a checkbox, and keeps the checked state in
 * static fields of LanguageSelectionActivity rather than in the adapter. Each row reads and writes
 * checkedLanguagesArray, keyed by a two-character code cut from the row's name, and keeps
 * numberOfSelectedLanguages as a running count. A click toggles the selection, but a new selection
 * is refused with a toast once four are chosen.
 */
package com.garbelio.photo.kb.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.activities.LanguageSelectionActivity;

public class LanguageListRecyclerAdapter extends RecyclerView.Adapter<LanguageListRecyclerAdapter.ItemHolder> {

    Typeface tf;
    String[] languageNames;
    Context context;
    /**
     * Scratch value shared by binding and by every click listener; each use sets it from the row's
     * name before reading it, so the value left behind means nothing.
     */
    String lang = "en";

    public LanguageListRecyclerAdapter(Context c, String[] languageNames) {
        context = c;
        this.languageNames = languageNames;
        tf = Typeface.createFromAsset(context.getAssets(), "arial.ttf");
    }

    @Override
    public LanguageListRecyclerAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_recycler_item, parent, false);
        return new ItemHolder(sView);
    }

    @Override
    public void onBindViewHolder(LanguageListRecyclerAdapter.ItemHolder holder, final int position) {

        holder.languageText.setText(languageNames[position]);
        holder.languageText.setTypeface(tf);

        // the language code is the two characters before the closing bracket at the end of the name
        lang = languageNames[position].substring(languageNames[position].length() - 3, languageNames[position].length() - 1);
        // For "English (en)", length 12 gives substring(9, 11) = "en". The map's Boolean is
        // unboxed here, so every code must already have an entry, and names shorter than three
        // characters would throw.
        if (LanguageSelectionActivity.checkedLanguagesArray.get(lang)) {
            holder.languageCheckbox.setChecked(true);
        } else {
            holder.languageCheckbox.setChecked(false);
        }

        // The listener captures this bind's position; rebinding a recycled row replaces it, so a
        // click always acts on the row's current item.
        holder.languageCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code is computed again because other binds may have overwritten the shared
                // field since this listener was made.
                lang = languageNames[position].substring(languageNames[position].length() - 3, languageNames[position].length() - 1);

                CheckBox cb = (CheckBox) v;

                if (LanguageSelectionActivity.checkedLanguagesArray.get(lang)) {
                    // The checkbox has already toggled itself by the time onClick runs, so its
                    // state is set from the map instead of trusting that toggle.
                    cb.setChecked(false);
                    LanguageSelectionActivity.checkedLanguagesArray.put(lang, false);
                    LanguageSelectionActivity.numberOfSelectedLanguages--;
                } else {
                    // The cap is four: at a count of 3 a fourth is accepted, and at 4 the toast is
                    // shown and nothing changes.
                    if (LanguageSelectionActivity.numberOfSelectedLanguages < 4) {
                        cb.setChecked(true);
                        LanguageSelectionActivity.checkedLanguagesArray.put(lang, true);
                        LanguageSelectionActivity.numberOfSelectedLanguages++;
                    } else {
                        Toast.makeText(context, R.string.select_max_4_lang, Toast.LENGTH_SHORT).show();
                        // Undoes the toggle the click just made, so a refused selection stays
                        // unchecked.
                        cb.setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return languageNames.length;
    }

    /**
     * Holds the row's checkbox and text views, looked up once when the row is inflated.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        CheckBox languageCheckbox;
        TextView languageText;

        public ItemHolder(View itemView) {
            super(itemView);

            languageCheckbox = (CheckBox) itemView.findViewById(R.id.lang_checkbox_item);
            languageText = (TextView) itemView.findViewById(R.id.lang_text_item);

        }
    }
}

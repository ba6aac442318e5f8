/*
 * Adapter for the language choice list, with one RadioButton row per NameCodeOption. The list
 * starts as null and is supplied later through setLanguages, and getCount reports zero rows until
 * then. The adapter only reflects the isChecked state of each entry; it does not change that state
 * itself, so a new selection has to be written into the entries and the list refreshed.
 */
package com.dramelor.section.center.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.center.model.NameCodeOption;

import java.util.List;

/**
 * Rows are NameCodeOption entries. Each radio button carries the name as its text, and its checked
 * state follows isChecked.
 */
public class LanguageAdapter extends BaseAdapter {

    List<NameCodeOption> languages;
    private Activity activity;

    public LanguageAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setLanguages(List<NameCodeOption> languages) {
        this.languages = languages;
    }

    public List<NameCodeOption> getLanguages() {
        return languages;
    }

    @Override
    public int getCount() {
        // Covers the window before setLanguages is called, when the list is still null and
        // getCount returns zero.
        return languages != null && languages.size() > 0 ? languages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getLanguage(position);
    }

    public NameCodeOption getLanguage(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageHolder holder;
        // A new row is inflated only when nothing can be reused; otherwise the holder is read from
        // the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.language_item, null);
            holder = new LanguageHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_language_name);
            holder.checkBox = (RadioButton) convertView.findViewById(R.id.rb_language_isselected);
            convertView.setTag(holder);
        } else {
            holder = (LanguageHolder) convertView.getTag();
        }
        NameCodeOption language = getLanguage(position);
        // A null entry leaves the row unbound, so a reused row keeps the checked state and text of
        // the entry it showed before.
        if (language != null) {
            // The checked state is set on every bind, so a reused row does not carry over the
            // previous entry's check mark.
            holder.checkBox.setChecked(language.isChecked());
            // The button text comes from getUsername, and it is written on the radio button
            // itself.
            holder.checkBox.setText(language.getUsername());
        }
        return convertView;
    }


    class LanguageHolder {
        RadioButton checkBox;
        TextView nameText;
    }
}

/*
 * Callback contract through which a sectioned list adapter asks its host for four kinds of rows:
 * intent, editable, switch and selectable. For each kind, the host supplies the item count, plus
 * the item object and its row view by section and position. The host also handles clicks and
 * reports whether each row is enabled.
 */
package com.zaldefen.ulife.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

interface OnAdapterCallback {
    Object getIntentItem(int section, int position);

    /**
     * Counts take no section argument, so each returns one total for its kind.
     */
    int getIntentItemCount();

    /**
     * convertView and parent follow the usual Adapter getView convention, and the returned view is
     * the row shown.
     */
    View getIntentItemView(LayoutInflater inflater, int section, int position, View convertView, ViewGroup parent);

    Object getEditableItem(int section, int position);

    int getEditableItemCount();

    View getEditableItemView(LayoutInflater inflater, int section, int position, View convertView, ViewGroup parent);

    Object getSwitchItem(int section, int position);

    int getSwitchItemCount();

    View getSwitchItemView(LayoutInflater inflater, int section, int position, View convertView, ViewGroup parent);

    Object getSelectableItem(int section, int position);

    int getSelectableItemCount();

    View getSelectableItemView(LayoutInflater inflater, int section, int position, View convertView, ViewGroup parent);

    /**
     * Click handlers receive the AdapterView click arguments with the position translated into a
     * section and a position within it.
     */
    void onIntentItemClick(AdapterView<?> parent, View view, int section, int position, long id);

    void onEditableItemClick(AdapterView<?> parent, View view, int section, int position, long id);

    void onSwitchItemClick(AdapterView<?> parent, View view, int section, int position, long id);

    void onSelectableItemClick(AdapterView<?> parent, View view, int section, int position, long id);

    /**
     * One enabled check per row kind, keyed the same way as the item getters.
     */
    boolean isEnabledIntent(int section, int position);

    boolean isEnabledEditor(int section, int position);

    boolean isEnabledSelector(int section, int position);

    boolean isEnabledSwitch(int section, int position);
}

/*
 * Stand-in for the searchable-dialog library (ir.mirrajabi.searchdialog), which is not served
 * here: told which item of the search dialog was tapped.
 */
package ir.mirrajabi.searchdialog.core;

public interface SearchResultListener<T> {
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}

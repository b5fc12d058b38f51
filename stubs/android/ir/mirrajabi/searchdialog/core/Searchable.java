/*
 * Stand-in for the searchable-dialog library (ir.mirrajabi.searchdialog), which is not served
 * here: an item the search dialog lists and filters by its title.
 */
package ir.mirrajabi.searchdialog.core;

public interface Searchable {
    String getTitle();
}

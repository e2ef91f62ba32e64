/*
 * Callbacks through which a host reports its current sort, image-only and archive settings and
 * receives sort and search requests for product cards.
 */
package com.dranomex.leader.cpm.fragments;

public interface OnActionSortProductCards {

    int getSortField();
    int getSortDirection();
    boolean getImageOnlyFilter();
    int getIsArchived();

    void onActionSort(int sortField, int sortDirection, boolean imageOnly);
    void onActionSearch(int isArchived, int sortField, int sortDirection, boolean imageOnly, String findText);
    void onActionSearch(String findText);
}

/*
 * Two hooks per tab position: the count to show, and a tap on a tab that has one.
 */
package com.dormerio.custom;

/**
 * A pager adapter that shows an unread count on its tabs in CustomTabView.
 */
public interface TabBadgeCallback {
    public int getBadgeNumber(int position);

    public void onItemWithBadgeClicked(int position);
}

/*
 * Navigation requests a setup page can make: next, skip, next-with-skip, back or finish, each
 * forward one optionally taking a condition.
 */
package com.android.LGSetupWizard.control;

public interface ISetupDirection {
    public void goNextPage();
    public void goNextPage(String condition);
    public void skip();
    public void skip(String condition);
    public void goNextPageWithSkip();
    public void goNextPageWithSkip(String condition);
    public void goPreviousPage();
    public void goFinishPage();
}

package com.mitevan.view;

import android.view.View;

public interface HostActivityInterface {
    /**
     * Lets a hosted fragment tell the activity which fragment is now selected and push new ones,
     * optionally with shared element views.
     */
    public void setSelectedFragment(BaseFragment baseFragment);
    public void setSelectedBottomSheetFragment();
    public void addFragment(BaseFragment fragment,boolean remove,boolean animation,View... heroViews);

    void popBackStack();
    void popBackStack(boolean isBottomSheet);
    /** Pops the fragments stacked above the one added under tag, which is shown again. */
    void popBackStackTillTag(String tag);
    public void clearStack();


}

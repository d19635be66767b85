/*
 * All list behaviour comes from BroadCastAdapter; this constructor only builds it from the
 * ExceptionList screen and that screen's activity.
 */
package com.mitevan.view.Settings;

import com.mitevan.view.BroadCast.BroadCastAdapter;

/** The contacts that are exceptions to the seen setting. */
public class ExceptionListAdapter extends BroadCastAdapter {

    public ExceptionListAdapter(ExceptionList screen) {
        super(screen.getActivity(), screen);
    }
}

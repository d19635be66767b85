/*
 * A fragment learns its host in onAttach, but only when the attaching context implements
 * HostActivityInterface. It reports itself as the selected fragment on every resume. When the
 * context is not such a host, the field stays null and resume reports nothing. Subclasses override
 * tagText and onBackPressed.
 */
package com.mitevan.view

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * Base of the screens that a [HostActivityInterface] activity pushes with addFragment; the host is
 * set when the fragment is attached, and the resumed fragment becomes the host's selected one.
 */
open class BaseFragment : Fragment() {

    /**
     * JvmField makes this a plain public field for Java subclasses, such as ChatFragment, which
     * reads it directly.
     */
    @JvmField
    var hostActivityInterface: HostActivityInterface? = null

    /** The tag under which the host adds this fragment and its back-stack entry. */
    open val tagText: String?
        get() = javaClass.simpleName

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HostActivityInterface) {
            hostActivityInterface = context
        }
    }

    override fun onResume() {
        super.onResume()
        hostActivityInterface?.setSelectedFragment(this)
    }

    /** Returns true where the fragment handled the back press itself. */
    open fun onBackPressed(): Boolean = false
}

// Stand-in for androidx.viewbinding (not served): the one member that bindings have.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}

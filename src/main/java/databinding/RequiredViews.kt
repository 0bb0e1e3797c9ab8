package databinding

import android.view.View

/** The view with this id under root, which the binding requires. */
internal fun <T : View> findRequiredView(root: View, id: Int): T {
    return root.findViewById(id)
        ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}

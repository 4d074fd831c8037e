/*
 * Stand-in for the data-binding runtime library (androidx.databinding:databinding-runtime), not
 * served: the component type the bindings carry. The app declares no binding adapter that needs
 * instance state, so a component has no members and bindings use the default, null.
 */
package androidx.databinding;

public interface DataBindingComponent {
}

/*
 * Stand-in for the Android data-binding runtime: the component handed to generated bindings.
 */
package android.databinding;

public interface DataBindingComponent {
}

// Stand-in for androidx.databinding.DataBindingComponent (data-binding runtime, not served): the
// holder of binding adapters passed through the generated bindings; the app's bindings need none.
package androidx.databinding;

public interface DataBindingComponent {
}

// Stand-in for androidx.databinding.DataBindingComponent of the data binding runtime (databinding-runtime AAR),
// which no reachable registry serves. Only the members the checked-in binding classes use.
package androidx.databinding;

/** Holds the binding adapters of a binding; the checked-in bindings use no adapter instances. */
public interface DataBindingComponent {
}

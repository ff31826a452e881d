package android.databinding;

/**
 * Stand-in for the DataBindingComponent interface that the data binding compiler generates for an
 * app. This app's layouts use no instance binding adapters, so the interface has no getters. The
 * served runtime (com.android.databinding:library) passes it through to the bindings.
 */
public interface DataBindingComponent {
}

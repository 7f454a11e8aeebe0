package androidx.databinding;

/**
 * The app's binding component, in the form the data binding compiler writes it: the app declares
 * no binding adapters that need an instance, so it has no members.
 */
public interface DataBindingComponent {
}

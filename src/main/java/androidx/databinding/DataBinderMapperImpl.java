package androidx.databinding;

/**
 * The app's root binder mapper, in the form the data binding compiler writes it: DataBindingUtil
 * creates this class and asks the app's own mapper for each layout's binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new one.cricket.app.DataBinderMapperImpl());
  }
}

package androidx.databinding;

/**
 * The mapper DataBindingUtil asks for every bound layout. It adds the app's mapper, which knows
 * the layouts of com.velmenia.mobile.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.velmenia.mobile.DataBinderMapperImpl());
  }
}

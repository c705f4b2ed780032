package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil creates by this name. It joins the mappers of the app's
 * modules: booksappui first, so that its versions of the layouts it overrides answer before the
 * library's, then the library and the data binding base adapters. addMapper also adds each
 * mapper's dependencies and skips a class it already holds.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new fi.selbenix.booksappui.DataBinderMapperImpl());
    addMapper(new fi.selbenix.booklibraryui.DataBinderMapperImpl());
    addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
  }
}

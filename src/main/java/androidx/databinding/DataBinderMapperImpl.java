package androidx.databinding;

/**
 * DataBindingUtil instantiates this class; the Android Gradle plugin generates it in the app
 * module, so without Gradle the app provides it, joined to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.welritia.courtpiece.DataBinderMapperImpl());
    }
}

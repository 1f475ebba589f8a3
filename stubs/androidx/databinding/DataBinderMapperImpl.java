// Stand-in for androidx.databinding.DataBinderMapperImpl, the merged mapper the data-binding
// compiler generates for an app: it joins the app's own mapper (and through it the libraries').
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.elrerex.app.privacygallery.DataBinderMapperImpl());
    }
}

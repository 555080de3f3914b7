/*
 * Stand-in for the Android data-binding runtime: binds an inflated layout by its root tag.
 */
package android.databinding;

import android.view.View;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        // A second bind on the same root fails at this cast, since setRootTag left a binding in
        // the tag; the library returns the existing binding instead.
        int layoutId = sMapper.getLayoutId((String) root.getTag());
        if (layoutId == 0) {
            throw new IllegalArgumentException("View is not a binding layout. Tag: " + root.getTag());
        }
        return (T) sMapper.getDataBinder(null, root, layoutId);
    }
}

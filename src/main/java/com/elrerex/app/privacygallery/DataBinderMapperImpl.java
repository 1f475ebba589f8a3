/*
 * Maps layout resource ids to data-binding classes: folder_list gets RecyclerContentBindingImpl
 * and media_list_w_co_layout gets HeaderContentBindingImpl, after the root view's tag is checked
 * against the expected name. Unknown layouts yield null, and the base-adapters mapper is declared
 * as a dependency.
 */
package com.elrerex.app.privacygallery;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.HeaderContentBindingImpl;
import app.databinding.RecyclerContentBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps each layout id to a local index. SparseIntArray.get returns 0 for absent keys, so an
   * index above 0 marks a known layout.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(2);

  static {
    layoutIds.put(R.layout.folder_list, 1);
    layoutIds.put(R.layout.media_list_w_co_layout, 2);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root has no tag is rejected, and a tag other than the expected one
      // throws IllegalArgumentException naming the received value.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if("layout/folder_list_0".equals(tag)) {
            return new RecyclerContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for folder_list is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/media_list_w_co_layout_0".equals(tag)) {
            return new HeaderContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for media_list_w_co_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup; for a known layout only the first
    // view's tag is checked, and then null is returned.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}

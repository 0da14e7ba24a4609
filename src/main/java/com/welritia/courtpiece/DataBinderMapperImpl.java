/*
 * Maps two layouts to their generated binding classes. getLayoutId turns a root view tag of the
 * form "layout/<name>_0" into a layout resource id. getDataBinder turns a resource id into a
 * private constant through a lookup table, checks the view's tag and builds the binding, with
 * activity_play_with_friends bound by TableLayoutBindingImpl. The multi-view variant builds
 * nothing, and collectDependencies adds the base adapters mapper.
 */
package com.welritia.courtpiece;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.PublicDataListBindingImpl;
import app.databinding.TableLayoutBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYPLAYWITHFRIENDS = 1;

  private static final int LAYOUT_PUBLICDATALIST = 2;

  /**
   * SparseIntArray.get returns 0 for an unknown key, which is why the constants start at 1 and any
   * value of 0 or less means the layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_play_with_friends, LAYOUT_ACTIVITYPLAYWITHFRIENDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.public_data_list, LAYOUT_PUBLICDATALIST);
  }

  @Override
  public int getLayoutId(String tag) {
    // Turns a root tag into its layout resource id; any other tag, null included, gives 0.
    if ("layout/activity_play_with_friends_0".equals(tag)) {
      return R.layout.activity_play_with_friends;
    }
    if ("layout/public_data_list_0".equals(tag)) {
      return R.layout.public_data_list;
    }
    return 0;
  }

  /**
   * Only id 0 maps to "_all"; every other id gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Only BR._all (0) exists: the layouts declare no variables.
    return localId == 0 ? "_all" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Binding lookups this mapper does not handle can go to the base adapters mapper listed here.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // An unknown layout id comes back as 0, so the method skips to the end and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // The tag has to match the layout exactly; a view of the right layout with another tag
        // throws IllegalArgumentException instead of returning null.
        case  LAYOUT_ACTIVITYPLAYWITHFRIENDS: {
          if ("layout/activity_play_with_friends_0".equals(tag)) {
            return new TableLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_play_with_friends is invalid. Received: " + tag);
        }
        case  LAYOUT_PUBLICDATALIST: {
          if ("layout/public_data_list_0".equals(tag)) {
            return new PublicDataListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for public_data_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Checks that the layout is known and that the first view carries a tag, but returns null for
    // both layouts even when these checks pass.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId <= 0) {
      return null;
    }
    final Object tag = views[0].getTag();
    if(tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }
}

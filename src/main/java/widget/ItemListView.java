/*
 * Abstract base View holding a raw list of items. It declares the click and long-click listener
 * interfaces but leaves onClick and onLongClick to subclasses.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 带条目集合的可点击View父类
 */
public abstract class ItemListView extends View implements View.OnClickListener, View.OnLongClickListener {

  // 条目集合
  public List items;

  public ItemListView(Context context) {
    super(context);
  }

  public ItemListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}

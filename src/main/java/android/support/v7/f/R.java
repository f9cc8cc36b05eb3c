package android.support.v7.f;

public final class R {
   public static final class dimen {
      public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296398;
      public static final int item_touch_helper_swipe_escape_max_velocity = 2131296399;
      public static final int item_touch_helper_swipe_escape_velocity = 2131296400;
   }

   public static final class id {
      public static final int item_touch_helper_previous_elevation = 2131624251;
   }

   public static final class styleable {
      public static final int[] RecyclerView;
      public static final int RecyclerView_android_descendantFocusability = 1;
      public static final int RecyclerView_android_orientation = 0;
      public static final int RecyclerView_layoutManager = 2;
      public static final int RecyclerView_reverseLayout = 4;
      public static final int RecyclerView_spanCount = 3;
      public static final int RecyclerView_stackFromEnd = 5;

      static {
         int[] attrs = new int[]{16842948, 16842993, 2130772235, 2130772236, 2130772237, 2130772238};
         RecyclerView = attrs;
      }
   }
}

package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130969043;
        public static final int fastScrollHorizontalThumbDrawable = 2130969044;
        public static final int fastScrollHorizontalTrackDrawable = 2130969045;
        public static final int fastScrollVerticalThumbDrawable = 2130969046;
        public static final int fastScrollVerticalTrackDrawable = 2130969047;
        public static final int layoutManager = 2130969209;
        public static final int recyclerViewStyle = 2130969528;
        public static final int reverseLayout = 2130969534;
        public static final int spanCount = 2130969591;
        public static final int stackFromEnd = 2130969602;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165991;
        public static final int fastscroll_margin = 2131165992;
        public static final int fastscroll_minimum_range = 2131165993;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166002;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131166003;
        public static final int item_touch_helper_swipe_escape_velocity = 2131166004;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131296679;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = {android.R.attr.orientation, android.R.attr.clipToPadding, android.R.attr.descendantFocusability, R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable, R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable, R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd};
        public static final int RecyclerView_android_clipToPadding = 0x1;
        public static final int RecyclerView_android_descendantFocusability = 0x2;
        public static final int RecyclerView_android_orientation = 0x0;
        public static final int RecyclerView_fastScrollEnabled = 0x3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x7;
        public static final int RecyclerView_layoutManager = 0x8;
        public static final int RecyclerView_reverseLayout = 0x9;
        public static final int RecyclerView_spanCount = 0xa;
        public static final int RecyclerView_stackFromEnd = 0xb;

        private styleable() {
        }
    }
}

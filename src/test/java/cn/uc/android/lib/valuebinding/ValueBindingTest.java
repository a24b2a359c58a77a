/*
 * Tests the value binding library under Robolectric. A BaseViewModel routes values by key to bound
 * views and to a RecyclerView binding. The tests check that set and posted values reach text,
 * image and check box views; that DataOperation codes insert, replace and remove rows; that
 * adapter notices carry each row's own index; and that clicks report their item and position.
 */
package cn.uc.android.lib.valuebinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import cn.uc.android.lib.valuebinding.recyclerview.DataOperation;
import cn.uc.android.lib.valuebinding.recyclerview.RecyclerViewBinding;
import cn.uc.android.lib.valuebinding.recyclerview.ViewBindingFactory;

import io.belnetia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValueBindingTest {

    private Activity activity;
    private RecyclerView list;
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh model and an
     * empty clicks list.
     */
    private final BaseViewModel model = new BaseViewModel();
    private final List<Object> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        activity.setContentView(list);
        // Rows are keyed by their first letter, so "b2" counts as the same row as "b1" and
        // replaces it, and "c9" finds "c1" to remove.
        RecyclerViewBinding binding = new RecyclerViewBinding.Builder()
                .setRecyclerView(list)
                .setKeyProvider((String s) -> s.substring(0, 1))
                .addItemType(R.layout.bookmark_list_item, null,
                        (RecyclerView rv, RecyclerViewBinding.DataViewFinder finder, String s, int pos) ->
                                finder.bindData(R.id.tv_title, s))
                .setItemClickListener((View v, String s, int pos) -> clicks.add(s + "@" + pos))
                .setItemLongClickListener((View v, String s, int pos) -> clicks.add("long " + s + "@" + pos))
                .build();
        // Binding under "rows" makes every setValue or notifyChange on that key drive this list.
        model.bind("rows", binding);
    }

    private List<String> shown() {
        // Posted values and adapter changes wait on the main looper, so idling it first applies
        // them before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView only creates child views during layout, so a fixed 480 by 2000 pass is
        // forced before reading the children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> titles = new ArrayList<>();
        // Children are read in screen order, which the assertions compare with the expected row
        // order.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void valuesReachTheViewsBoundToTheirKey() throws Exception {
        TextView text = new TextView(activity);
        ImageView image = new ImageView(activity);
        CheckBox check = new CheckBox(activity);
        // Set before the bind, and checked right after it without idling, which shows that binding
        // pushes the current value at once.
        model.setValue("title", "Hello");
        model.bind("title", ViewBindingFactory.create(text));
        model.bind("icon", ViewBindingFactory.create(image));
        model.bind("on", ViewBindingFactory.create(check));
        assertEquals("Hello", text.getText().toString());

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Posts from a background thread; join makes sure both posts are queued before the looper
        // idles.
        Thread worker = new Thread(() -> {
            model.postValue("icon", bitmap);
            model.postValue("on", true);
        });
        worker.start();
        worker.join();
        // An Integer posted to a text view is expected to show as its string, "42".
        model.postValue("title", 42);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks that the image holds the very bitmap posted, wrapped in a
        // BitmapDrawable.
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertTrue(check.isChecked());
        assertEquals("42", text.getText().toString());
    }

    @Test
    public void listOperationsShowInTheRecyclerView() {
        model.setValue("rows", Arrays.asList("b1", "c1"));
        assertEquals(Arrays.asList("b1", "c1"), shown());
        // As the assertions show, code 0 puts one item first and code 2 appends one, so [b1, c1]
        // becomes [a1, b1, c1, d1].
        model.notifyChange("rows", DataOperation.create(0, "a1"));
        model.notifyChange("rows", DataOperation.create(2, "d1"));
        assertEquals(Arrays.asList("a1", "b1", "c1", "d1"), shown());
        // Code 3 appends a list. Code 4 replaces the row with the same key (b2 replaces b1), and
        // code 5 removes it (c9 removes c1, whose key is c).
        model.notifyChange("rows", DataOperation.create(3, Arrays.asList("e1", "f1")));
        model.notifyChange("rows", DataOperation.create(4, "b2"));
        model.notifyChange("rows", DataOperation.create(5, "c9"));
        assertEquals(Arrays.asList("a1", "b2", "d1", "e1", "f1"), shown());
        // Code 2 appends g1, and code 1 puts a whole list first, giving x1 and y1 before a1.
        model.notifyChange("rows", DataOperation.create(2, "g1"));
        model.notifyChange("rows", DataOperation.create(1, Arrays.asList("x1", "y1")));
        assertEquals(Arrays.asList("x1", "y1", "a1", "b2", "d1", "e1", "f1", "g1"), shown());
        // A null list clears all rows.
        model.setValue("rows", null);
        assertEquals(new ArrayList<String>(), shown());
    }

    @Test
    public void rowsOffScreenAreNotifiedAtTheirOwnPlace() {
        List<String> notified = new ArrayList<>();
        // Records the adapter's insert and remove notices with their start index.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified.add("inserted@" + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notified.add("removed@" + start);
            }
        });
        // Never laid out, so no row has a holder.
        model.setValue("rows", Arrays.asList("a1", "b1", "c1"));
        // Removing key b, which sits at index 1, is reported as removed@1. The list is then [a1,
        // c1], so the appended d1 lands at index 2.
        model.notifyChange("rows", DataOperation.create(5, "b9"));
        model.notifyChange("rows", DataOperation.create(2, "d1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("removed@1", "inserted@2"), notified);
        assertEquals(Arrays.asList("a1", "c1", "d1"), shown());
    }

    @Test
    public void clicksReachTheListenerWithTheirItem() {
        model.setValue("rows", Arrays.asList("a1", "b1"));
        // Layout between steps gives each row a child view whose index matches its position.
        shown();
        // z1 goes first, making the list [z1, a1, b1], so b1 now sits at child 2.
        model.notifyChange("rows", DataOperation.create(0, "z1"));
        shown();
        list.getChildAt(2).performClick();
        list.getChildAt(0).performLongClick();
        // A row being removed has no position: its long press is skipped like a click.
        View removed = list.getChildAt(0);
        model.notifyChange("rows", DataOperation.create(5, "z1"));
        removed.performLongClick();
        // The removed row's long press added nothing, so only the two earlier events appear.
        assertEquals(Arrays.asList("b1@2", "long z1@0"), clicks);
    }
}

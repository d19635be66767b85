// Stand-in for AndroidSwipeLayout (com.daimajia.swipe), which no registry here serves: tracks the
// SwipeLayout of each bound row and which positions are open; one row is open at a time (opening a
// row closes the others).
package com.daimajia.swipe.implments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class SwipeItemRecyclerMangerImpl implements SwipeItemMangerInterface {
    private final RecyclerView.Adapter<?> adapter;
    /**
     * Only the library's single-open mode exists here, with no setMode to allow several rows open
     * at once.
     */
    private final Set<Integer> openPositions = new LinkedHashSet<>();
    private final Map<SwipeLayout, Integer> shown = new WeakHashMap<>();

    public SwipeItemRecyclerMangerImpl(RecyclerView.Adapter<?> adapter) {
        // No check is made that the adapter implements SwipeAdapterInterface; the library throws
        // IllegalArgumentException in its constructor, while this stub fails later in bindView
        // with a ClassCastException.
        this.adapter = adapter;
    }

    /** Records that the row view now shows position; its SwipeLayout is found by the adapter's id. */
    public void bindView(View view, int position) {
        int id = ((SwipeAdapterInterface) adapter).getSwipeLayoutResourceId(position);
        SwipeLayout layout = view.findViewById(id);
        if (layout == null) return;
        if (!shown.containsKey(layout)) {
            layout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout l) {
                    closeAllExcept(l);
                }

                @Override
                public void onOpen(SwipeLayout l) {
                    Integer p = shown.get(l);
                    if (p != null) openPositions.add(p);
                }

                @Override
                public void onStartClose(SwipeLayout l) {
                }

                @Override
                public void onClose(SwipeLayout l) {
                    Integer p = shown.get(l);
                    if (p != null) openPositions.remove(p);
                }

                @Override
                public void onUpdate(SwipeLayout l, int leftOffset, int topOffset) {
                }

                @Override
                public void onHandRelease(SwipeLayout l, float xvel, float yvel) {
                }
            });
        }
        shown.put(layout, position);
    }

    @Override
    public void openItem(int position) {
        openPositions.add(position);
        SwipeLayout layout = layoutAt(position);
        if (layout != null) layout.open(true);
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        SwipeLayout layout = layoutAt(position);
        if (layout != null) layout.close(true);
    }

    @Override
    public void closeAllExcept(SwipeLayout keep) {
        for (SwipeLayout layout : new ArrayList<>(shown.keySet())) {
            if (layout != keep) layout.close(true);
        }
        Integer kept = keep == null ? null : shown.get(keep);
        openPositions.clear();
        if (kept != null && keep.getOpenStatus() == SwipeLayout.Status.Open) openPositions.add(kept);
    }

    public void closeAllItems() {
        closeAllExcept(null);
    }

    @Override
    public List<Integer> getOpenItems() {
        return new ArrayList<>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> open = new ArrayList<>();
        for (SwipeLayout layout : shown.keySet()) {
            if (layout.getOpenStatus() == SwipeLayout.Status.Open) open.add(layout);
        }
        return open;
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        shown.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    private SwipeLayout layoutAt(int position) {
        for (Map.Entry<SwipeLayout, Integer> e : shown.entrySet()) {
            if (e.getValue() == position) return e.getKey();
        }
        return null;
    }
}

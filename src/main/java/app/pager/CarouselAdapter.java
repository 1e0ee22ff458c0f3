/*
 * Serves the pager one page per list element. Each page is built by a fresh view-building visitor
 * when the pager asks for it, and is removed from the container when the pager releases it. The
 * built page view is also the key object the pager keeps, so instantiateItem, destroyItem and
 * isViewFromObject all work on that same view.
 */
package app.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import element.Element;

import listener.ActionListener;

import structured.view.ViewBuilderVisitor;
import structured.view.ViewListener;

import java.util.List;

/**
 * A carousel's cards: each page is its element built into views.
 */
public class CarouselAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Raw list whose entries are cast to Element only when their page is built; a null list yields
     * zero pages.
     */
    private final List elements;
    private final ViewListener viewListener;
    private final ActionListener actionListener;
    private final boolean clickable;
    private final boolean focusable;

    public CarouselAdapter(Context context, List elements, ViewListener viewListener, ActionListener actionListener,
                           boolean clickable, boolean focusable) {
        this.context = context;
        this.elements = elements;
        this.viewListener = viewListener;
        this.actionListener = actionListener;
        this.clickable = clickable;
        this.focusable = focusable;
    }

    @Override
    public int getCount() {
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new visitor for each page: the element fills it, and getContainer then returns the
        // built root.
        ViewBuilderVisitor builder = new ViewBuilderVisitor(context, actionListener, viewListener, null, clickable, focusable);
        ((Element) elements.get(position)).accept(builder);
        View page = builder.getContainer();
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return view == page;
    }
}

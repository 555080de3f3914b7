/*
 * Adds an expandable search action to an activity's toolbar menu and animates the toolbar as it
 * opens and closes. create stores the activity, menu and toolbar, the fluent setters store
 * optional listeners, and setUpSearch inflates the search item and wires its callbacks. The
 * callbacks read the listener fields when they fire, so listeners set after setUpSearch still take
 * effect. Expanding hides the other menu items and reveals a white toolbar from around the action
 * icons. Collapsing reverses this and restores the theme's primary colour when the animation ends.
 */
package com.belteza.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.belteza.localemanager.locale.LocaleHelper;

public class SearchToolbar {
    private Activity activity;
    private Menu menu;
    private Toolbar toolbar;
    private OnQueryTextSubmitListener submitListener;
    private OnQueryTextChangeListener changeListener;
    private OnExpandListener expandListener;
    private OnCollapseListener collapseListener;

    public interface OnQueryTextSubmitListener {
        boolean onQueryTextSubmit(String query);
    }

    public interface OnCollapseListener {
        boolean onMenuItemCollapse(MenuItem menuItem);
    }

    public interface OnExpandListener {
        boolean onMenuItemExpand(MenuItem menuItem);
    }

    public interface OnQueryTextChangeListener {
        boolean onQueryTextChange(String newText);
    }

    /**
     * setUpSearch must be called afterwards; nothing is wired until then.
     */
    public static SearchToolbar create(Activity activity, Menu menu, Toolbar toolbar) {
        SearchToolbar searchToolbar = new SearchToolbar();
        searchToolbar.activity = activity;
        searchToolbar.menu = menu;
        searchToolbar.toolbar = toolbar;
        return searchToolbar;
    }

    public SearchToolbar setCollapseListener(OnCollapseListener collapseListener) {
        this.collapseListener = collapseListener;
        return this;
    }

    public SearchToolbar setExpandListener(OnExpandListener expandListener) {
        this.expandListener = expandListener;
        return this;
    }

    public SearchToolbar setChangeListener(OnQueryTextChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public SearchToolbar setSubmitListener(OnQueryTextSubmitListener submitListener) {
        this.submitListener = submitListener;
        return this;
    }

    /**
     * Compares by identity, so only the exact search item keeps its visibility.
     */
    private void setOtherItemsVisible(Menu menu, MenuItem exception, boolean visible) {
        int i = 0;
        while (i < menu.size()) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem != exception) {
                menuItem.setVisible(visible);
            }
            i++;
        }
    }

    private boolean isRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Resolves a colour attribute against the activity theme; an attribute the theme lacks yields
     * 0, which is transparent. The array is recycled because TypedArray instances are pooled.
     */
    private static int getThemeColor(Context context, int id) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{id});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public void setUpSearch() {
        // If the inflated menu has no search item, nothing below is wired.
        this.activity.getMenuInflater().inflate(R.menu.hl_search_menu, this.menu);
        final MenuItem searchItem = this.menu.findItem(R.id.hl_action_search);
        if (searchItem != null) {
            final SearchManager searchManager = (SearchManager) this.activity.getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) searchItem.getActionView();
            // The text field inside SearchView, looked up so it can take the locale's typeface.
            TextView searchText = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
            // Ties the view to the activity's searchable configuration, so SearchManager can
            // supply suggestions and launch searches.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.activity.getComponentName()));
            searchText.setTypeface(LocaleHelper.getCurrentTypeface());
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus closes the search field, which also runs the collapse handling
                    // below.
                    if (!hasFocus) {
                        searchItem.collapseActionView();
                    }
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submit listener takes over and the field stays open. Without one, the
                    // field collapses, and returning false lets SearchView run its default search
                    // action.
                    if (SearchToolbar.this.submitListener != null) {
                        return SearchToolbar.this.submitListener.onQueryTextSubmit(query);
                    }
                    searchItem.collapseActionView();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (SearchToolbar.this.changeListener != null) {
                        return SearchToolbar.this.changeListener.onQueryTextChange(newText);
                    }
                    return false;
                }
            });
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    SearchToolbar.this.setOtherItemsVisible(SearchToolbar.this.menu, searchItem, false);
                    // menu.size() counts the search item and the items just hidden, not only
                    // visible icons.
                    SearchToolbar.this.animateToolbar(SearchToolbar.this.menu.size(), true, true);
                    if (SearchToolbar.this.expandListener != null) {
                        return SearchToolbar.this.expandListener.onMenuItemExpand(item);
                    }
                    // Returning true lets the expansion go ahead; a listener can block it by
                    // returning false.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    SearchToolbar.this.setOtherItemsVisible(SearchToolbar.this.menu, searchItem, true);
                    // The hide animation runs only while the item still reports its action view as
                    // expanded.
                    if (searchItem.isActionViewExpanded()) {
                        SearchToolbar.this.animateToolbar(SearchToolbar.this.menu.size(), false, false);
                    }
                    if (SearchToolbar.this.collapseListener != null) {
                        return SearchToolbar.this.collapseListener.onMenuItemCollapse(item);
                    }
                    return true;
                }
            });
            ((ViewGroup) this.toolbar.getParent()).addView(this.activity.getLayoutInflater().inflate(R.layout.hl_anchor_dropdown, null));
        }
    }

    /**
     * iconCount and overflow place the reveal centre, and forward chooses opening over closing.
     * Below Lollipop, plain view animations replace the circular reveal. Only the closing paths
     * restore the primary colour.
     */
    public void animateToolbar(int iconCount, boolean overflow, boolean forward) {
        Animator animator;
        // Applied in both directions, so the toolbar is white while it is revealed or hidden.
        this.toolbar.setBackgroundColor(ContextCompat.getColor(this.activity, android.R.color.white));
        if (forward) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Slides the toolbar down from one toolbar height above over 220 ms, returning
                // before the shared animator.start at the end.
                TranslateAnimation openAnimation = new TranslateAnimation(0.0f, 0.0f, -this.toolbar.getHeight(), 0.0f);
                openAnimation.setDuration(220);
                this.toolbar.clearAnimation();
                this.toolbar.startAnimation(openAnimation);
                return;
            }
            // Estimates the x position of the action icons: the toolbar width, minus the overflow
            // width when present, minus half the width of iconCount minimum-size buttons. Example:
            // a 1080-pixel toolbar, 36-pixel overflow and three 48-pixel buttons give 1080 - 36 -
            // 72 = 972. That value is also the final radius.
            int xPosButton = (this.toolbar.getWidth() - (overflow ? this.activity.getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) : 0)) - ((this.activity.getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * iconCount) / 2);
            // Right-to-left layouts mirror the centre to width - xPosButton. From there, a radius
            // of xPosButton reaches the toolbar edge farther from the icons.
            animator = ViewAnimationUtils.createCircularReveal(this.toolbar, isRtl(this.activity.getResources()) ? this.toolbar.getWidth() - xPosButton : xPosButton, this.toolbar.getHeight() / 2, 0.0f, xPosButton);
            animator.setDuration(250);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -this.toolbar.getHeight());
            // true makes the fade and the upward slide share one interpolator, and the set's
            // duration applies to both.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(220);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The primary colour returns only after the toolbar has slid away, so it stays
                    // white for the whole exit.
                    SearchToolbar.this.toolbar.setBackgroundColor(SearchToolbar.getThemeColor(SearchToolbar.this.activity, R.attr.colorPrimary));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.toolbar.startAnimation(animationSet);
            return;
        } else {
            int xPosButton = (this.toolbar.getWidth() - (overflow ? this.activity.getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material) : 0)) - ((this.activity.getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) * iconCount) / 2);
            // Same centre as the forward reveal, shrinking from xPosButton to 0.
            animator = ViewAnimationUtils.createCircularReveal(this.toolbar, isRtl(this.activity.getResources()) ? this.toolbar.getWidth() - xPosButton : xPosButton, this.toolbar.getHeight() / 2, xPosButton, 0.0f);
            animator.setDuration(250);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Same colour restore as the older-platform path, once the reveal has shrunk
                    // to nothing.
                    super.onAnimationEnd(animation);
                    SearchToolbar.this.toolbar.setBackgroundColor(SearchToolbar.getThemeColor(SearchToolbar.this.activity, R.attr.colorPrimary));
                }
            });
        }
        animator.start();
    }
}

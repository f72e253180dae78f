/*
 * Models one section of a sectioned RecyclerView list: a block of rows whose body depends on a
 * three-value load state, with an optional header row and footer row around it. getItemCount tells
 * the caller how many rows the section takes, and bindViewHolder sends each body row to the
 * loading, loaded or failed binder for the current state. Subclasses supply the loaded rows
 * through the three abstract methods and may override the view-holder factories, which by default
 * wrap the view in a CommonViewHolder.
 */
package com.tencent.iot.activities.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import unnamed.SectionViewHolders;

public abstract class Section {
    protected int position;
    /**
     * Starts as LOADED, so a fresh section counts its rows through getLoadedItemCount instead of
     * showing a single loading row.
     */
    private State state = State.LOADED;
    private boolean visible = true;
    /**
     * Boxed Integers, so these positions stay null until assigned.
     */
    private Integer emptyPosition;
    private Integer errorPosition;
    /**
     * hasHeader and footerShown each add one row to getItemCount when true.
     */
    protected boolean hasHeader = false;
    boolean footerShown = false;
    protected Integer headerPosition;
    Integer footerPosition;

    public enum State {
        LOADING,
        LOADED,
        FAILED
    }

    protected Section() {

    }

    public final State getState() {
        return this.state;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public final boolean isHeaderShown() {
        return hasHeader;
    }

    public final boolean isFooterShown() {
        return footerShown;
    }

    public final Integer getHeaderPosition() {
        return headerPosition;
    }

    public final Integer getFooterPosition() {
        return footerPosition;
    }

    public final int getPosition() {
        return this.position;
    }

    public final Integer getEmptyPosition() {
        return this.emptyPosition;
    }

    public final Integer getErrorPosition() {
        return this.errorPosition;
    }

    /**
     * Dispatches on state only. In LOADING and FAILED the position is not passed on, because the
     * body is then a single placeholder row. Header and footer rows are not routed here.
     */
    public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (state) {
            case LOADING:
                bindLoading(holder);
                break;
            case LOADED:
                bindLoadedItem(holder, position);
                break;
            case FAILED:
                bindFailed(holder);
                break;
            default:
                throw new IllegalStateException("Invalid state");
        }
    }


    public final int getItemCount() {
        int itemCount;
        switch (this.state) {
            case LOADING:
                // include loading item view holder
                itemCount = 1;
                break;
            case LOADED:
                itemCount = getLoadedItemCount();
                break;
            case FAILED:
                // include error view holder
                itemCount = 1;
                break;
            default:
                throw new IllegalStateException("Invalid state");
        }
        // Header and footer rows are added to the body count in every state. For example, LOADED
        // with 5 items plus a header and no footer gives 5 + 1 + 0 = 6, and LOADING with both
        // gives 1 + 1 + 1 = 3.
        return itemCount + (hasHeader ? 1 : 0) + (footerShown ? 1 : 0);
    }

    /**
     * The default factories each return a plain CommonViewHolder around the view; override them to
     * give loading, empty, error or footer rows their own holder.
     */
    public RecyclerView.ViewHolder createLoadingViewHolder(View view) {
        return new SectionViewHolders.CommonViewHolder(view);
    }

    public RecyclerView.ViewHolder createEmptyViewHolder(View view) {
        return new SectionViewHolders.CommonViewHolder(view);
    }

    public RecyclerView.ViewHolder createErrorViewHolder(View view) {
        return new SectionViewHolders.CommonViewHolder(view);
    }

    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return new SectionViewHolders.CommonViewHolder(view);
    }

    /**
     * The header row is built by createLoadingViewHolder and bound by onViewAttached, which is
     * where sections such as HelperActivity's supply their header.
     */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return createLoadingViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        onViewAttached(holder);
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return createFooterViewHolder(view);
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    public abstract RecyclerView.ViewHolder createLoadedViewHolder(View view);

    /**
     * Consulted only while the state is LOADED; in the other states the body counts as exactly one
     * row.
     */
    public abstract int getLoadedItemCount();

    public abstract void bindLoadedItem(RecyclerView.ViewHolder holder, final int position);

    /**
     * Empty by default. bindViewHolder calls this for the single loading row, and bindFailed for
     * the single error row.
     */
    public void bindLoading(RecyclerView.ViewHolder holder) {
    }

    public void bindFailed(RecyclerView.ViewHolder holder) {
    }

    public void onViewDetached(RecyclerView.ViewHolder viewHolder) {
    }

    public void onViewAttached(RecyclerView.ViewHolder viewHolder) {
    }
}

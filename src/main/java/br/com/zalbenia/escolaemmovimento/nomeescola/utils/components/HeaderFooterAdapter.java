/*
 * Base RecyclerView adapter that wraps a subclass's data items with an optional header at position
 * 0 and footer at the end. Each position is routed to bindHeader, bindItem or bindFooter, with
 * item positions shifted past the header. Subclasses must also override onCreateViewHolder, which
 * returns null here.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    protected boolean hasFooter = false;
    protected boolean hasHeader = false;

    public HeaderFooterAdapter(boolean withFooter, boolean withHeader)
    {
        this.hasFooter = withFooter;
        this.hasHeader = withHeader;
    }

    @Override
    public int getItemCount()
    {
        int headerCount = (hasHeader) ? 1 : 0;
        int footerCount = (hasFooter) ? 1 : 0;
        return getDataCount() + headerCount + footerCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        int len = getItemCount();

        // Header is type 1, footer 2 and items 0.
        if (hasHeader && position == 0)
            return 1;
        else if (hasFooter && position == len-1)
            return 2;
        else
            return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int type)
    {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        int len = getItemCount();

        if (position == 0 && hasHeader) {
            bindHeader(holder);
        }
        else
        {
            // Example with a header, a footer and three items: the count is 5; position 4 becomes
            // 3 with length 4 and binds the footer, while position 2 becomes item 1.
            if (hasHeader) {
                len --;
                position--;
            }

            if (position == len-1 && hasFooter)
                bindFooter(holder);
            else
                bindItem(holder, position);
        }
    }

    /**
     * Binds the view of the Header
     * @param holder
     */
    public abstract void bindHeader(VH holder);

    /**
     * Binds the view of the Item, with position adjusted if you have a header
     * @param holder
     * @param position
     */
    public abstract void bindItem(VH holder, int position);

    /**
     * Binds the view of the Footer
     * @param holder
     */
    public abstract void bindFooter(VH holder);

    public abstract int getDataCount();

}

package kim.uno.s8.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kim.uno.s8.item.RecyclerItem;

/**
 * A RecyclerView adapter over RecyclerItems, one row each in the order added; a row's view type is
 * its item's. Subclasses make and bind the rows.
 */
public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final ArrayList<RecyclerItem> items = new ArrayList<>();

    public void add(RecyclerItem item)
    {
        items.add(item);
    }

    public RecyclerItem getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getViewType();
    }
}

package kim.uno.s8.item;

/** A row of a RecyclerAdapter; its view type picks the row's layout. */
public interface RecyclerItem
{
    int getViewType();
}

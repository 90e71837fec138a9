package kim.uno.s8.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView whose adapter is a RecyclerAdapter. */
public class BaseRecyclerView extends RecyclerView
{
    public BaseRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Set before use by every screen that calls it. */
    @NonNull
    @Override
    public RecyclerAdapter getAdapter()
    {
        return (RecyclerAdapter) super.getAdapter();
    }

    public void setAdapter(RecyclerAdapter adapter)
    {
        super.setAdapter(adapter);
    }
}

/*
 * Base list adapter for BO items. getView reuses or inflates a row from the layout ID given to the
 * constructor, then leaves filling that row to the subclass's updateView. The list is held by
 * reference, so changes made through it or through Remove are what the list view shows.
 */
package com.dradefen.sudokuduel.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dradefen.sudokuduel.R;
import com.dradefen.sudokuduel.model.BO;

import java.util.List;

public abstract class BOListAdapter extends BaseAdapter
{
    protected List<BO> m_elements;
    protected Context m_context;
    /**
     * Defaults that subclasses can read or change.
     */
    protected int m_iconId = R.drawable.icon;
    protected boolean mDoTheZebra = true;
    protected int mLayoutId;

    public BOListAdapter(Context cx, List<BO> cmEntries, int layoutId)
    {
        m_elements = cmEntries;
        m_context = cx;
        mLayoutId = layoutId;
    }

    public List<BO> getElements()
    {
        return m_elements;
    }

    /**
     * Replaces the list without notifying the view; the caller must call notifyDataSetChanged.
     */
    public void setElements(List<BO> elements)
    {
        this.m_elements = elements;
    }

    public int getCount()
    {
        return m_elements.size();
    }
    
    public Object getItem(int position)
    {
        return m_elements.get(position);
    }
    
    /**
     * Removing an item shifts all later positions down by one.
     */
    public void Remove(int pos)
	{
		m_elements.remove(pos);
		notifyDataSetChanged(); // need to inform view
	}

    /**
     * The ID is the position, so IDs are not stable across removals.
     */
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * A recycled row still holds the data of an earlier item, so updateView must set every field
     * it uses.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BO entry = m_elements.get(position);
        LinearLayout layout;
        if(convertView == null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(m_context);
            // Pass in the layout to inflate. inflate() 3rd param must be
            // false
            layout = (LinearLayout) layoutInflater.inflate(mLayoutId, parent, false);
        }
        else
        {
            layout = (LinearLayout) convertView;
        }

        updateView(parent, layout, entry, position);

        return layout;
    }

    /**
     * Fills a row for entry; position lets subclasses style rows by index.
     */
    abstract protected void updateView(ViewGroup parent, LinearLayout layout, BO entry, int position);
}

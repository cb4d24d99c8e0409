/*
 * Shows a list of shipping ways and records the tapped row. setupView fills the list with three
 * entries and sets this fragment as the click listener. onItemClick stores the position in the
 * static SELECT field and calls toPre, and the adapter marks the row whose position equals SELECT.
 * Because SELECT is static, the choice outlives the fragment and is shared by every instance.
 */
package cc.lansatro.echbuy.fragments.feature.sub.shopping_car;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.lansatro.echbuy.BasicSwitchFeatureFragment;
import cc.lansatro.echbuy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 配送方式
 * 
 *
 */
public class SelectShipWayFragment extends BasicSwitchFeatureFragment implements AdapterView.OnItemClickListener
{
	private View v;
	private ListView listView;
	private List<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
	/**
	 * -1 means no way has been chosen yet, so no row shows a check mark.
	 */
	public static int SELECT=-1;
	@Override
	protected void setupView(Activity activity)
	{
		super.setupView(activity);
		v=View.inflate(getActivity(), R.layout.select_shipping_way, null);
		listView=(ListView) v.findViewById(R.id.list);
		// Rows carry the names "way 0" to "way 2", but the adapter shows "Way " plus the position
		// instead of these names.
		for(int i=0;i<3;i++)
		{
		   HashMap<String,String> hashMap=new HashMap<String,String>();
	       hashMap.put("name", "way "+i);
		   list.add(hashMap);
		}
		listView.setAdapter(new SelectAdapter());
		listView.setOnItemClickListener(this);
	}
	@Override
	protected Bundle switchToPrevBundle()
	{
	    // Switching back hands over this fragment's own arguments; switching forward gives no
	    // bundle.
	    return this.getArguments();
	}
	@Override
	protected Bundle switchToNextBundle()
	{
	    return null;
	}
	@Override
	public String getName()
	{
	    return getString(R.string.shipping_way);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
	    return v;
	}
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
	    SELECT=position;
        toPre();
    }
	
	public class SelectAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder=null;
           // A fresh row is inflated only when no recycled view is given. Its views are cached in
           // a ViewHolder tag so later reuse skips findViewById.
           if(convertView==null)
           {
               holder= new ViewHolder();
             convertView=View.inflate(getActivity(), R.layout.select_item, null);
             holder.text=(TextView) convertView.findViewById(R.id.text);
             holder.check=(ImageView) convertView.findViewById(R.id.im_check);
             convertView.setTag(holder);
           }else
            holder=(ViewHolder) convertView.getTag();
           holder.text.setText("Way "+String.valueOf(position));
           // Visibility is set in each branch because a recycled row keeps the state of its last
           // use. With SELECT at 1, row 1 shows the check and rows 0 and 2 hide it.
           if(SELECT==-1)
           {
        	   holder.check.setVisibility(View.INVISIBLE);
           }
           else
           if(position==SELECT)
            holder.check.setVisibility(View.VISIBLE);
           else holder.check.setVisibility(View.INVISIBLE);
            return convertView;
        }
        public class ViewHolder
        {
           TextView text;
           ImageView check;
        
        }
    }
}

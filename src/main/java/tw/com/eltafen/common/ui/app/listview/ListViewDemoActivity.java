/*
 * Lists demo activities by simple class name and starts the one tapped. onCreate builds a
 * full-screen ListView, fills a SimpleAdapter from getDemoActivities and registers the activity as
 * the click listener. onItemClick maps the row position back into allClasses to build the Intent.
 */
package tw.com.eltafen.common.ui.app.listview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.eltafen.common.ui.app.R;

public class ListViewDemoActivity extends Activity implements AdapterView.OnItemClickListener{
    /*************
     * Variables *
     *************/
    private ListView listView;
    /**
     * Holds the classes in the same order as the rows, so any row position is a valid index here.
     */
    private ArrayList<Class<?>> allClasses;
    /*****************
     * Initial Views *
     *****************/
    private void setupView(){
        listView = new ListView(this);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
    }
    /********************
     * Lifecycle events *
     ********************/
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        setContentView(listView);
        allClasses = getDemoActivities();
        Log.d("allClasses",""+allClasses.size());
        List<HashMap<String,String>> list = new ArrayList<>();
        for(Class<?> activity_clses:allClasses){
            HashMap<String,String> map = new HashMap<>();
            String name = activity_clses.getSimpleName();
            // The key "name" must match the from array given to SimpleAdapter, which binds it to
            // R.id.name in R.layout.demo_item.
            map.put("name",name);
            list.add(map);
        }
        
        SimpleAdapter simpleAdapter = new SimpleAdapter(this,list,R.layout.demo_item,new String[]{"name"},new int[]{R.id.name});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(this);
    }
    /** 為了方便使用,請在此函式內加上所有的你們demo Activity的class */
    private ArrayList<Class<?>> getDemoActivities() {
        ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        // Each class added here becomes one row, with no other change needed.
        classes.add(tw.com.eltafen.common.ui.app.wheel.demo.Test.class);
        classes.add(tw.com.eltafen.common.ui.app.wheel.demo.EmptyActivity.class);
        return classes;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // Works because the rows and allClasses share the same order and length.
       Intent intent = new Intent(this,allClasses.get(position));
        startActivity(intent); 
    }
}

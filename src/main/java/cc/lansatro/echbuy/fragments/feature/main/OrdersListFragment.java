/*
 * Shows the signed-in user's orders, or another user's when a username argument is given, as a
 * list with a status badge, dates and buttons to cancel or fill in a remittance form. load_data
 * fetches orders from EchBuyService and passes them to load, which wraps each EchOrder in an
 * OrderBinder and hands the rows to OrderAdapter on the UI thread. Adapter callbacks report a row
 * position, and the fragment maps it back through its orders field to open OrderFragment or
 * FillRemittanceListFragment, or to delete that order. Deletion runs on a background thread and
 * then either reloads the whole fragment or refetches the list.
 */
package cc.lansatro.echbuy.fragments.feature.main;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.lansatro.echbuy.R;
import cc.lansatro.echbuy.custom_ui.DateBox;
import cc.lansatro.echbuy.custom_ui.EchbuyButton;
import cc.lansatro.echbuy.custom_ui.OrderStatusItem;
import cc.lansatro.echbuy.custom_ui.descroption_view.empty.AbstractEmptyEchbuyDescriptionView;
import cc.lansatro.echbuy.excetions.ClientException;
import cc.lansatro.echbuy.excetions.EmptyResponseException;
import cc.lansatro.echbuy.excetions.ServerException;
import cc.lansatro.echbuy.fragments.feature.AbstractShoppingCatWebFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.FillRemittanceListFragment;
import cc.lansatro.echbuy.fragments.feature.sub.slidemenu.OrderFragment;
import cc.lansatro.echbuy.modals.EchOrder;
import cc.lansatro.echbuy.service.EchBuyService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tw.com.eltafen.common.ui.app.conversion_layout.LoadLayout;
import tw.com.eltafen.common.ui.app.utils.DialogFactory;
import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

/**
 * Row positions index both the adapter's rows and the orders field, so the two must always be
 * replaced together; load does this in a single UI-thread runnable.
 */
public class OrdersListFragment extends AbstractShoppingCatWebFragment {

    /**
     * Argument key that getUsername reads to pick whose orders to show.
     */
    public static final String USERNAME = "username" ;
    /**
     * Order status codes compared against EchOrder.getStatus; setStatus maps each one to a badge,
     * and getView uses UNPAID to decide whether cancelling is allowed.
     */
    public static final int CLOSED = 201 ;
    public static final int TRANSFER_COMPLETE = 102 ;
    public static final int UNPAID = 0 ;
    public static final int PAID = 1 ;
    public static final int CAN_BE_SHIPPED = 51 ;

    /**
     * Every service call in this class runs on a worker thread: removeOrder starts its own, and
     * load_data declares network exceptions.
     */
    private EchBuyService service = EchBuyService.getInstance();
    private ListView listView ;
    private OrderAdapter adapter ;
    private AbstractEmptyEchbuyDescriptionView descriptionView;
    /**
     * Last built rows; the adapter works from its own clone of this list.
     */
    private ArrayList<OrderAdapter.DataBinder> list = new ArrayList<>();
    /**
     * Source of the order ids that the click listeners look up by position.
     */
    private List<EchOrder> orders = new ArrayList<>();

    /**
     * Styles a status badge from one of the codes above; any other code gets no label and no
     * background. With a null view, nothing is changed.
     */
    public static void setStatus (Context mContext , TextView statusView , int status){
        int bg = 0;
        int text = 0;
        switch (status){
            case UNPAID:
                bg = R.drawable.corner_style_red;
                text = R.string.unpaid;
                break;
            case PAID:
                bg = R.drawable.corner_style_yellow;
                text = R.string.paid;
                break;
            case CAN_BE_SHIPPED:
                bg = R.drawable.corner_style_blue;
                text = R.string.can_be_shipped;
                break;
            case TRANSFER_COMPLETE:
                bg = R.drawable.corner_style_green;
                text = R.string.transfer_complete;
                break;
            case CLOSED:
                bg = R.drawable.corner_style_gray2;
                text = R.string.closed;
                break;
        }
        if (statusView != null){
            int status_padding = (int) mContext.getResources().getDimension(R.dimen.item_status_padding);
            statusView.setTextAppearance(mContext, R.style.TextAppearance_Item_State);
            statusView.setPadding(status_padding ,0 ,status_padding ,0);
            statusView.setText(text != 0 ? mContext.getString(text) : "");
            statusView.setBackgroundResource(bg);
        }
    }

    /**
     * Wires the three adapter callbacks to navigation and deletion. Each callback resolves the
     * position through orders at click time, so it acts on whatever list is current.
     */
    @Override
    protected void setupView(Activity activity) {
        listView = (ListView) View.inflate(getActivity(), R.layout.echbuy_listview, null);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        super.setupView(activity);
        // Registers both destination fragments so the toNext calls in the listeners below can open
        // them.
        addNeedFragment(OrderFragment.class);
        addNeedFragment(FillRemittanceListFragment.class);
        adapter = new OrderAdapter(getActivity());
        adapter.setOnClickListener(new OrderAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle() ;
                bundle.putString("order_id" , orders.get(position).getId());
                toNext(OrderFragment.class , bundle);
                // The tracker path is built from the full order id, not the shortened one shown in
                // the row.
                service.sendTracker("/order/" + orders.get(position).getId() + "/");
            }
        });
        adapter.setOnDeteleClickListener(new OrderAdapter.OnDeleteClickListener() {
            @Override
            public void onClick(View view, int position) {
                final String id = orders.get(position).getId();
                // The prompt names the order by its brief id; confirm starts removeOrder, and
                // cancel only dismisses the dialog.
                DialogFactory.getInsatance().showAlertDialog(getActivity(), "", OrdersListFragment.this.getString(R.string.cancel_order_notice , brief_id(id)),
                        getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeOrder(id);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Opens the remittance form for the tapped order, passing its full id under "order_id",
        // the same key the row click uses.
        adapter.setOnFillFormListener(new OrderAdapter.OnFillFormListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                Log.d("FillRemittanceListFragment" , orders.get(position).getId());
                bundle.putString("order_id" , orders.get(position).getId());
                toNext(FillRemittanceListFragment.class , bundle);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Shortens an id to "... " plus its last six characters, e.g. "abcdef123456" becomes "...
     * 123456". The id must have at least six characters, or substring throws.
     */
    public static String brief_id(String id){
        Log.d("brief_id" , id);
        int size = 6;
        return "... " + id.substring(id.length() - size , id.length());
    }

    @Override
    public String getName() {
        return getString(R.string.my_orders);
    }

    /**
     * Left empty: this fragment adds nothing before, after or on cancelling a load beyond what
     * load_data and load do.
     */
    @Override
    public void preLoad() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPostExecute() {

    }

    /**
     * Deletes on a new thread because the service call blocks; any exception is only logged, so
     * the list stays as it was on failure.
     */
    private void removeOrder(final String id){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    service.deleteSelfOrder(id);
                    // With one order or none left before deleting, the list will be empty, so the
                    // whole fragment reloads instead of refetching rows here.
                    if (orders.size() <= 1)
                        OrdersListFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OrdersListFragment.this.reload();
                            }
                        });
                    else {
                        // Refetches the orders of the user this list shows. When this list is
                        // empty, load throws EmptyResponseException and the catch below only logs
                        // it.
                        load(service.getUserOrders(getUsername()));
                    }
                } catch (Exception e) {
                    Log.e("SwitchFeatureFragment", "getFavoriteListFromServer failed", e);
                }
            }
        }).start();
    }

    /**
     * Runs the fetch, then records a tracker hit for the user whose orders were shown.
     */
    @Override
    protected void load_data() throws ClientException, ServerException, NetworkErrorException, Exception {
        String id = getUsername();
        Log.e("OrdersListFragment" , id);
        // Assigned here as well as inside load, so orders already holds the new list before load's
        // UI-thread update runs.
        orders = service.getUserOrders(id);
        load(orders);

        // Reached only when load does not throw, so an empty order list sends no tracker path.
        service.sendTracker("/user/" + id + "/order/");
    }

    @Override
    protected View getSuccessView() {
        return listView;
    }

    /**
     * Replaces the empty-data view set by super with one that tells the user there are no orders.
     */
    @Override
    protected void initLoadHandler(Map<Integer, LoadLayout.LoadHandler> loadHandlerMap) {
        super.initLoadHandler(loadHandlerMap);
        // 6: handler shown when the order list is empty
        loadHandlerMap.put(DEF_EMPTY_DATA, new LoadLayout.LoadHandler() {
            @Override
            public View getView(Context context) {
                // Kept in a field so onDestroy can recycle it; it stays null if the empty view was
                // never requested.
                descriptionView =  new AbstractEmptyEchbuyDescriptionView(context , null, R.style.EchbuyEmptyOrdersTheme) {
                    @Override
                    public void setDescriptionText(TextView descriptionText) {
                        descriptionText.setText(OrdersListFragment.this.getString(R.string.empty_orders));
                    }
                };
                return descriptionView;
            }

            @Override
            public void handle() {

            }
        });
    }

    /**
     * Recycles the empty-state view only if it was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (descriptionView != null){
            descriptionView.recycle();
        }
    }

    /**
     * Builds the rows off the UI thread, then hands them to the adapter, and the orders to the
     * field that row positions index, together on the UI thread. The adapter keeps its own copy,
     * so later reassignment of list does not change what is shown.
     */
    private void load(final List<EchOrder> orders) throws EmptyResponseException {
        ArrayList<OrderAdapter.DataBinder> new_list = new ArrayList<>();
        for (EchOrder order: orders){
            OrderBinder binder = new OrderBinder(order);
            new_list.add(binder);
        }
        list = new_list;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OrdersListFragment.this.orders = orders;
                adapter.setItmes(list);
            }
        });
        // The throw comes after the UI update is posted, so an empty result still clears the
        // adapter while the caller learns the list is empty.
        if (orders.size() == 0)
            throw new EmptyResponseException();
    }

    /**
     * Uses the service's current username unless the arguments carry a non-empty USERNAME value. A
     * null or empty argument falls back to the service value, and no arguments at all do the same.
     */
    public String getUsername(){
        String username = service.getUsername();

        if (getArguments() != null){
            String argument = getArguments().getString(USERNAME);
            if ("".equals(argument) || argument == null)
                argument = username;
            username = argument;
        }

        return username;
    }

    /**
     * Binds DataBinder rows to the order_item layout and forwards row, cancel and remittance
     * clicks as positions to the listeners that are set. Any listener left unset makes its click
     * do nothing.
     */
    public static class OrderAdapter extends BaseAdapter {
        public static final String IS_PAID = "is_paid";
        public static final String IS_UNPAID = "is_unpaid";
        private OnFillFormListener onFillFormListener = null;
        private OnDeleteClickListener onDeteleClickListener = null;
        private OnClickListener onClickListener = null;

        private ArrayList<DataBinder> list = new ArrayList<>();
        private Context context;
        /**
         * Static, so the shared button-text width is measured once and then reused by every
         * adapter instance and every row until the process ends.
         */
        private static int width = 0;

        public OrderAdapter (Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; callers identify rows by position only.
            return 0;
        }

        /**
         * Reuses convertView through its ViewHolder, then rebinds data, enabled state and click
         * listeners each time. Rebinding is needed because a recycled view still carries the
         * previous row's position and state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Icons, label texts, colours and the layout listener are set only when a view is
            // first inflated, since they are the same for every row.
            if (convertView == null){
                convertView = View.inflate(context , R.layout.order_item , null);
                viewHolder = new ViewHolder();
                viewHolder.date = (DateBox) convertView.findViewById(R.id.date);
                viewHolder.ser_number = (TextView) convertView.findViewById(R.id.serial_number);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.haven_remit = (EchbuyButton) convertView.findViewById(R.id.haven_remittance);
                viewHolder.haven_remit.getIcon().setImageResource(R.drawable.ic_fill_remittance_list);
                final TextView havenRemitText = viewHolder.haven_remit.getText();
                havenRemitText.setText(R.string.fill_remittance_list);
                havenRemitText.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.cancel = (EchbuyButton) convertView.findViewById(R.id.cancel);
                viewHolder.cancel.getIcon().setImageResource(R.drawable.ic_cancel_order);
                final TextView cancelText = viewHolder.cancel.getText();
                cancelText.setText(R.string.cancel_order);
                cancelText.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.date_bar = (LinearLayout) convertView.findViewById(R.id.date_bar);
                viewHolder.forecast_shipping = (OrderStatusItem) convertView.findViewById(R.id.forecast_shipping);
                viewHolder.forecast_shipping.getIcon().setImageResource(R.drawable.ic_date);
                viewHolder.forecast_shipping.getText().setText(R.string.forecast_shipping);
                viewHolder.forecast_shipping.getText().setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.shipping_date = (OrderStatusItem) convertView.findViewById(R.id.shipping_date);
                viewHolder.shipping_date.getIcon().setImageResource(R.drawable.ic_date);
                viewHolder.shipping_date.getText().setText(R.string.shipping_date);
                viewHolder.shipping_date.getText().setTextColor(context.getResources().getColor(android.R.color.white));
                convertView.setTag(viewHolder);
                // After layout, the first measurement stores the wider of the two button labels in
                // width. Later layouts force both labels to that width whenever either differs.
                // For example, labels measuring 120 and 90 pixels give width 120, and both then
                // become 120 wide.
                convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int havenRemitWidth = havenRemitText.getMeasuredWidth();
                        int cancelWidth = cancelText.getMeasuredWidth();
                        if (width == 0){
                            width = havenRemitWidth > cancelWidth ? havenRemitWidth : cancelWidth;
                        } else if(width != havenRemitWidth || width != cancelWidth){
                            cancelText.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                            havenRemitText.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                });
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            TextView cancelText = viewHolder.cancel.getText();
            TextView havenRemitText = viewHolder.haven_remit.getText();

            int havenRemitWidth = havenRemitText.getMeasuredWidth();
            int cancelWidth = cancelText.getMeasuredWidth();

            // Applies the stored width straight away on rebinding, so recycled views line up
            // without waiting for another layout pass; this is skipped while width is still 0.
            if (width != 0 && (width != havenRemitWidth || width != cancelWidth)){
                cancelText.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                havenRemitText.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            DataBinder binder = list.get(position);
            viewHolder.date.setDate(binder.getDate());
            viewHolder.ser_number.setText(binder.getSerNum());
            int status = binder.getStatus();
            // Cancel is enabled only for UNPAID orders whose binder reports no payment. An UNPAID
            // order with one payment recorded, or any other status, shows a disabled cancel
            // button.
            if (status == UNPAID && !IS_PAID.equals(binder.isPaid()))
                viewHolder.cancel.setEnabled(true);
            else
                viewHolder.cancel.setEnabled(false);

            setStatus(context , viewHolder.status , status);
            String forecast_time = binder.getForecastShippingTime();
            String shipping_date = binder.getShippingDate();
            // The date bar is hidden only when both dates are missing. When just one is present,
            // the other slot shows an empty string, and VISIBLE is set again because the view may
            // come from a hidden row.
            if (forecast_time == null && shipping_date == null){
                viewHolder.date_bar.setVisibility(View.GONE);
            }else{
                viewHolder.forecast_shipping.getDate().setText(forecast_time == null ? "" : forecast_time);
                viewHolder.shipping_date.getDate().setText(shipping_date == null ? "" : shipping_date);
                viewHolder.date_bar.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on each bind so they capture this call's position rather than
            // the one the recycled view was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OrderAdapter.this.onClickListener != null)
                        OrderAdapter.this.onClickListener.onClick(v , position);
                }
            });

            viewHolder.haven_remit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OrderAdapter.this.onFillFormListener != null)
                        OrderAdapter.this.onFillFormListener.onClick(v , position);
                }
            });

            viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OrderAdapter.this.onDeteleClickListener != null)
                        OrderAdapter.this.onDeteleClickListener.onClick(v , position);
                }
            });

            return convertView;
        }

        /**
         * Removes a row from the adapter's copy only; the fragment's orders list is not changed.
         */
        public void removeItem(int position){
            list.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Stores a shallow clone, so later adds or removes on the caller's list do not alter what
         * is shown until this method is called again.
         */
        public void setItmes(ArrayList<DataBinder> items){
            list = (ArrayList<DataBinder>) items.clone();
            notifyDataSetChanged();
        }

        public void setOnClickListener(OnClickListener listener){
            this.onClickListener = listener;
        }

        public void setOnDeteleClickListener(OnDeleteClickListener listener){
            this.onDeteleClickListener = listener;
        }

        public void setOnFillFormListener(OnFillFormListener listener ){
            this.onFillFormListener = listener;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        public static class ViewHolder{
            DateBox date ;
            TextView ser_number ;
            TextView status ;
            EchbuyButton haven_remit ;
            EchbuyButton cancel ;
            LinearLayout date_bar;
            OrderStatusItem forecast_shipping ;
            OrderStatusItem shipping_date ;
        }

        public static interface OnFillFormListener{
            public void onClick (View view , int position);
        }

        public static interface OnDeleteClickListener{
            public void onClick (View view , int position);
        }

        public static interface OnClickListener{
            public void onClick (View view , int position);
        }

        /**
         * Row data the adapter needs. isPaid is compared with IS_PAID, and the two shipping
         * getters may return null to mean the date is absent.
         */
        public static interface DataBinder{
            public Date getDate();
            public String isPaid();
            public String getSerNum();
            public int getStatus();
            public String getForecastShippingTime();
            public String getShippingDate();
        }
    }

    /**
     * Adapts an EchOrder to a row. Dates are formatted per instance with a yyyy-MM-dd pattern,
     * giving a ten-character string, or null when the order has no such date.
     */
    public static class OrderBinder implements OrderAdapter.DataBinder{
        private EchOrder order ;
        /**
         * One formatter per binder, so rows never share a SimpleDateFormat instance.
         */
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        public OrderBinder (EchOrder order){
            this.order = order;
        }

        @Override
        public Date getDate() {
            return order.getOrder_date();
        }

        @Override
        public String isPaid() {
            // Any recorded payment counts as paid, whatever the order's status code.
            return order.getPayments().size() > 0 ? OrderAdapter.IS_PAID : OrderAdapter.IS_UNPAID;
        }

        @Override
        public String getSerNum() {
            // Shows the same shortened form used in the cancel prompt.
            return brief_id(order.getId());
        }

        @Override
        public int getStatus() {
            return order.getStatus();
        }

        /**
         * Null here, together with a null shipping date, hides the row's date bar in getView.
         */
        @Override
        public String getForecastShippingTime() {
            Date forecast_shipping_time = order.getEstimate_shipping_date();
            return forecast_shipping_time != null ? simpleDateFormat.format(forecast_shipping_time) : null;
        }

        @Override
        public String getShippingDate() {
            Date shipping_date = order.getShipping_date();
            return shipping_date != null ? simpleDateFormat.format(shipping_date) : null;
        }
    }
}

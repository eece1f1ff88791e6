/*
 * A list adapter that shows the shop's items as rows with a description and a price for a
 * ShopActivity. getView inflates a row only when it gets no recycled view, stores a
 * ShopItemViewHolder in the row's tag, and lets the holder fill in the text. The
 * connectedToGooglePay flag is fixed in the constructor. It decides for every row whether to show
 * the real price with a buy click, or a connecting message with no click handler.
 */
package com.renbevio.addx.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbevio.addx.R;
import com.renbevio.addx.activities.ShopActivity;
import com.renbevio.addx.backend.ShopItem;

import java.util.ArrayList;

public class ShopListAdapter extends BaseAdapter {
    private final ShopActivity context;
    private ArrayList<ShopItem> shopItems;
    private boolean connectedToGooglePay;

    public int getCount() {
        return shopItems.size();
    }

    public ShopItem getItem(int position) {
        return shopItems.get(position);
    }

    /**
     * The context must be a ShopActivity, or this cast throws ClassCastException. The item list is
     * held by reference, so changes to it show after notifyDataSetChanged.
     */
    public ShopListAdapter(Context context, ArrayList<ShopItem> s, boolean connectedToGooglePay) {
        this.context = (ShopActivity) context;
        shopItems = s;
        this.connectedToGooglePay = connectedToGooglePay;
    }

    /**
     * Row ids come from the item's hashCode rather than from its position.
     */
    public long getItemId(int position) {
        return shopItems.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ShopItem shopItem = getItem(position);
        // A holder is made on each call but kept only for a newly inflated row; a recycled row
        // reuses the holder stored in its tag.
        ShopItemViewHolder viewHolder = new ShopItemViewHolder(context, connectedToGooglePay);
        LayoutInflater inflater = LayoutInflater.from(context);

        // check if the view already exists if so, no need to inflate and findViewById again!
        if (convertView == null) {

            // Inflate the custom row layout from your XML
            convertView = inflater.inflate(R.layout.shop_item_layout, null, false);

            // textview widget in our custom row
            viewHolder.textView = (TextView) convertView.findViewById(R.id.diamonds_count);
            viewHolder.costView = (TextView) convertView.findViewById(R.id.diamonds_cost);

            //save the ViewHolder object inside the convertView
            convertView.setTag(viewHolder);
        } else {
            // if there is convertView(recycled view), get the viewHolder from it (without having to inflate and findViewById again)
            viewHolder = (ShopItemViewHolder) convertView.getTag();
        }

        //update viewHolder with the shopItem data
        viewHolder.update(shopItem, position, convertView);
        return convertView;
    }


    /**
     * Caches the row's two text views so that recycled rows need no new lookups. Its activity and
     * flag are copied from the adapter.
     */
    public static class ShopItemViewHolder {
        public TextView textView;
        TextView costView;
        ShopActivity context;
        private boolean connectedToGooglePay;

        ShopItemViewHolder(ShopActivity context, boolean connectedToGooglePay) {
            this.context = context;
            this.connectedToGooglePay = connectedToGooglePay;
        }

        /**
         * The click calls buy with the item bound at this moment, so a recycled row always buys
         * the item it currently shows. The position argument is not used.
         */
        void update(final ShopItem shopItem, int position, View convertView) {
            textView.setText(shopItem.getItemDescription());
            if (connectedToGooglePay) {
                costView.setText(shopItem.getCost());
                convertView.setClickable(true);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.buy(shopItem);
                    }
                });
            } else {
                costView.setText(R.string.connecting_to_google_pay);
            }
        }
    }
}

/*
 * Adapts a list of users for display and search. Each row shows name, mobile, role, wallet, shop
 * name and AEPS balance, plus a button that starts the target screen with the user's details as
 * extras. The caller's list is kept by reference as the search source. The shown list is a
 * separate copy that each search replaces in place.
 */
package com.evleria.humaypay;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists users with name or mobile search. Each row opens ReversPay, or the given screen
 * (ExchangeFund passes Agentpay).
 */
public class UserAdaptert extends BaseAdapter implements Filterable {
    private Context context;
    private List<User> userList;
    private List<User> filteredUserList;
    /**
     * ReversPay is the default; only the three-argument constructor replaces it, after the
     * two-argument one has set up the lists.
     */
    private Class<?> target = ReversPay.class;

    public UserAdaptert(Context context, List<User> userList, Class<?> target) {
        this(context, userList);
        this.target = target;
    }

    public UserAdaptert(Context context, List<User> userList) {
        this.context = context;
        // Because userList is the caller's own list, changes the caller makes to it are seen by
        // the next search, but they are not shown until a search runs.
        this.userList = userList;
        this.filteredUserList = new ArrayList<>(userList);
    }

    @Override
    public int getCount() {
        return filteredUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position in the shown list, so it changes whenever a search changes
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_usert, parent, false);
        }

        final User user = filteredUserList.get(position);

        TextView textViewName = convertView.findViewById(R.id.textViewName);
        TextView textViewShop = convertView.findViewById(R.id.textViewShopname);
        TextView textViewAeps = convertView.findViewById(R.id.textViewAeps);
        TextView textViewRname = convertView.findViewById(R.id.textViewRName);
        TextView textViewMobile = convertView.findViewById(R.id.textViewMobile);
        TextView textViewMainWallet = convertView.findViewById(R.id.textViewMainWallet);
        Button submitButton = convertView.findViewById(R.id.submitButton);

        textViewName.setText("Name: " + user.getName());
        textViewMobile.setText("Mobile: " + user.getMobile());
        // Every user must have a non-null role, because its name is read here and again in the
        // button's extras.
        textViewRname.setText("Role: " + user.getRole().getName());
        textViewMainWallet.setText("Wallet: " + String.valueOf(user.getMainwallet()));
        textViewShop.setText("Shop name: " + user.getShopname());
        textViewAeps.setText("Aeps: " + String.valueOf(user.getAepsbalance()));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, target);
                intent.putExtra("user_id", String.valueOf(user.getId()));
                intent.putExtra("name", user.getName());
                intent.putExtra("role", user.getRole().getName());
                intent.putExtra("mobile", user.getMobile());
                intent.putExtra("shopname", user.getShopname());
                // mainwallet and aeps keep their own types, unlike user_id, which is sent as a
                // String. ReversPay and Agentpay must read each one with the matching getter.
                intent.putExtra("mainwallet", user.getMainwallet());
                intent.putExtra("aeps", user.getAepsbalance());
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter, but all of them read userList and write the same
        // filteredUserList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<User> filteredUsers = new ArrayList<>();

                // A null or empty constraint shows everyone. A constraint of spaces only also
                // matches everyone, because it trims to an empty pattern and every string contains
                // the empty string.
                if (constraint == null || constraint.length() == 0) {
                    filteredUsers.addAll(userList);
                } else {
                    String filterPattern = constraint.toString().toLowerCase().trim();

                    for (User user : userList) {
                        // Only name and mobile are searched, as lowercase substrings, so both must
                        // be non-null for each user.
                        if (user.getName().toLowerCase().contains(filterPattern) ||
                                user.getMobile().toLowerCase().contains(filterPattern)) {
                            filteredUsers.add(user);
                        }
                    }
                }

                results.values = filteredUsers;
                results.count = filteredUsers.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredUserList.clear();
                filteredUserList.addAll((List) results.values);
                notifyDataSetChanged();
            }
        };
    }
}

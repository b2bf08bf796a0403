/*
 * Binds a list of account maps to rows of the account_bundle_item layout, showing each account's
 * full name, a card-number or account-number hint, a logo URL and a status chosen by statusId.
 * Rows are recycled through a ViewHolder kept as the row's tag, so each bind must reset every view
 * it changes. A delete control in each row reports its position to the listener from
 * setOnDeleteListioner, which may be set after construction because the click handler reads the
 * field only when clicked.
 */
package com.jw.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.peisongyuan.R;
import com.jw.widget.DelSlideListView;
import com.jw.widget.DelSlideListView.OnDeleteListioner;
import com.jw.widget.TImageView;

import java.util.List;
import java.util.Map;

public class AccountBundleAdapter extends android.widget.BaseAdapter {
	private Context ctx;
	/**
	 * Kept as the backing list by reference; each map must hold isBank as Boolean, statusId as
	 * Integer, and bankAccount, bankTypeFullName and bankTypeLogoUrl as Strings.
	 */
	private List<Map<String, ?>> accounts;
	
	private LayoutInflater inflater;
	private DelSlideListView.OnDeleteListioner mOnDeleteListioner;

	public AccountBundleAdapter(Context ctx, List<Map<String, ?>> accounts) {
		this.ctx = ctx;
		this.accounts = accounts;
	}

	public void setOnDeleteListioner(OnDeleteListioner listioner) {
		mOnDeleteListioner = listioner;
	}

	@Override
	public int getCount() {

		return accounts.size();
	}

	@Override
	public Object getItem(int position) {

		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the item id, so an item's id shifts when items before it are
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.account_bundle_item, null);
			holder = new ViewHolder();
			holder.accountName = (TextView) convertView
					.findViewById(R.id.tv_account_name);
			holder.accountHint = (TextView) convertView
					.findViewById(R.id.tv_account_hint);
			holder.delete_action = (TextView) convertView
					.findViewById(R.id.delete_action);
			holder.status = (TextView) convertView
					.findViewById(R.id.tv_bundle_status);
			holder.icon = (TImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.failed = (ImageView) convertView.findViewById(R.id.iv_failed);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The top row hides the separator; the else branch is needed because a recycled row may
		// have hidden it before.
		if (position == 0) {
			holder.view.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
		}

		// A fresh listener is built on every bind so a recycled row reports the position it now
		// shows, not the one it was inflated for.
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}
			}
		};

		// Unboxing throws a NullPointerException if isBank or statusId is missing from the map.
		boolean isBank = (Boolean) accounts.get(position).get("isBank");
		String accountHint = (String) accounts.get(position).get("bankAccount");
		int statusId = (Integer) accounts.get(position).get("statusId");
		holder.delete_action.setOnClickListener(mOnClickListener);
		holder.accountName.setText((String) accounts.get(position).get(
				"bankTypeFullName"));
		if (isBank) {
			holder.accountHint.setText(ctx.getString(R.string.card_num) + accountHint);
		} else {
			holder.accountHint.setText(ctx.getString(R.string.account) + accountHint);
		}
		// Each branch sets size, color, text, drawable and failure icon together because a reused
		// row keeps the last values; a statusId outside 1 to 4 matches no branch and keeps
		// whatever the row showed before.
		if (statusId == 3) {
			holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimensionPixelSize(R.dimen.text_second));
			holder.status.setTextColor(ctx.getResources().getColor(R.color.hint));
			holder.status.setText(ctx.getString(R.string.bundled));
			holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.failed.setVisibility(View.GONE);
		} else if (statusId == 4) {
			holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimensionPixelSize(R.dimen.text_dialog_message));
			holder.status.setTextColor(ctx.getResources().getColor(R.color.black));
			holder.status.setText(ctx.getString(R.string.verify_failed));
			holder.failed.setVisibility(View.VISIBLE);
			holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fail_callout, 0, 0, 0);
		} else if (statusId == 1 || statusId == 2) {
			holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimensionPixelSize(R.dimen.text_dialog_message));
			holder.status.setTextColor(ctx.getResources().getColor(R.color.black));
			holder.status.setText(ctx.getString(R.string.account_verifying));
			holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wait_callout, 0, 0, 0);
			holder.failed.setVisibility(View.GONE);
		}

		holder.icon.setImageUrl((String) accounts.get(position)
				.get("bankTypeLogoUrl"));

		return convertView;
	}

}

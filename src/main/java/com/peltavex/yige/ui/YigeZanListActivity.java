/*
 * Shows the user list for a loaded YigeList. The first load creates the adapter and later loads
 * only refresh it. The adapter builds each row's user from per-uid JSON in the list's additional
 * data and caches it by position.
 */
package com.peltavex.yige.ui;

import android.content.Context;
import android.os.Bundle;

import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigeUser;
import com.peltavex.yige.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class YigeZanListActivity extends SimpleUserListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDataLoadSuccess(YigeList<YigeUser> yigeList) {
		// Later loads only notify, so they rely on the adapter's existing list object having been
		// updated.
		if(mAdapter == null){
			mAdapter = new SimpleZanUserInfoAdapter(this, yigeList);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public class SimpleZanUserInfoAdapter extends SimpleUserInfoAdapter{

		
		// cache of resolved user info per position
		Map<Integer, YigeUser> map = new HashMap<Integer, YigeUser>();
		public SimpleZanUserInfoAdapter(Context context,
				YigeList<YigeUser> list) {
			super(context, list);
		}

		@Override
		public YigeUser getItem(int position) {
			YigeUser user = null;
			if(position < getItemCount()){
				user = map.get(position);
				if(user == null){
					YigeUser tempUser = this.list.getList().get(position);
					user = GsonUtils.getData(list.getAdditional().optJSONObject("userInfo").optJSONObject(tempUser.getUid()+""), YigeUser.class);
					user.setTs(tempUser.getTs());
					map.put(position, user);
				}
			}
			return user;
		}
		
	}

}

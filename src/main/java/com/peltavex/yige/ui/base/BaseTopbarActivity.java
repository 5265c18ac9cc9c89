/*
 * Looks up the TopBar each time a layout resource is set and then calls initTopbar, so subclasses
 * can configure mTopBar without finding it themselves.
 */
package com.peltavex.yige.ui.base;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.widget.TopBar;

public abstract class BaseTopbarActivity extends BaseActivity{
	public TopBar mTopBar;
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		initTopbar();
	}
	
	public abstract void initTopbar();
}
